// Stand-in for the platform's code-rule (numbering) service: a running number per entity,
// "<entity>-000001", "<entity>-000002", ... whatever the object and org.
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, Integer> LAST = new HashMap<>();

    public static synchronized String getNumber(String entityNumber, DynamicObject object, String orgId) {
        Integer next = LAST.containsKey(entityNumber) ? LAST.get(entityNumber) + 1 : 1;
        LAST.put(entityNumber, next);
        return String.format("%s-%06d", entityNumber, next);
    }
}
