// Stand-in for the platform's operation service. "save" writes the objects to the store; other
// keys ("relate", "rollback", "terminate", "submitafterrelease"...) have their plug-ins outside
// this module and only succeed. Every call is recorded
// (getRecordedOperations) so an example can print what was asked.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceHelper {
    /** One recorded operation call. */
    public static class Invocation {
        public final String operationKey;
        public final String entity;
        public final List<Object> ids;
        public final Map<String, String> variables;

        Invocation(String operationKey, String entity, List<Object> ids, Map<String, String> variables) {
            this.operationKey = operationKey;
            this.entity = entity;
            this.ids = ids;
            this.variables = variables;
        }

        @Override
        public String toString() {
            return operationKey + " " + entity + " ids=" + ids + " options=" + variables;
        }
    }

    private static final List<Invocation> RECORDED = new ArrayList<>();

    /**
     * Unlike the platform's operation service, no validators or operation plug-ins run here, even
     * for save, and option is only copied into the record, so its variables change nothing.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objects,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        List<Object> ids = new ArrayList<>();
        for (DynamicObject object : objects) {
            if ("save".equals(operationKey)) {
                try {
                    helper.saveOne(object);
                } catch (RuntimeException e) {
                    result.addError(object.getPkValue(), e.getMessage());
                    continue;
                }
            }
            if (object.getPkValue() != null) {
                ids.add(object.getPkValue());
            }
        }
        result.getSuccessPkIds().addAll(ids);
        Map<String, String> variables = option == null ? new LinkedHashMap<String, String>()
                : new LinkedHashMap<>(option.getVariables());
        synchronized (RECORDED) {
            RECORDED.add(new Invocation(operationKey, entityNumber, ids, variables));
        }
        return result;
    }

    /** The operations called so far, oldest first. */
    public static List<Invocation> getRecordedOperations() {
        synchronized (RECORDED) {
            return Collections.unmodifiableList(new ArrayList<>(RECORDED));
        }
    }

    public static void clearRecordedOperations() {
        synchronized (RECORDED) {
            RECORDED.clear();
        }
    }
}
