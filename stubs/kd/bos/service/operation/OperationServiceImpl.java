// Stand-in for the platform's local operation service: runs the operation on the entity the
// first object's type names, as OperationServiceHelper does (and is recorded there).
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] objects, OperateOption option) {
        String entity = objects.length == 0 ? null : objects[0].getDynamicObjectType().getName();
        return OperationServiceHelper.executeOperate(operationKey, entity, objects, option);
    }
}
