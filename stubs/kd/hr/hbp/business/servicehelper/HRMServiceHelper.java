// Stand-in for the HR platform's micro-service caller. Only the rule engine is served
// ("brm" IBRMRuleService.callRuleEngine): it answers from the policies held in the store
// (entity brm_policy_edit: number, scene = scene number, defaultresult = a DynamicObject whose
// properties are the default results, ruleentry rows with result = their results and an optional
// condition field/value on the bill, e.g. "org.number" = "A1"; a blank field always matches).
// The request names the scene (sceneNumber), optionally the policies (executePolicyIds) and the
// bill (inputParams.cadm_base). The response is a map: responseCode "200" and policyResults
// (policyId, policyNumber, ruleResults [{ruleNumber, matchResults}], defaultResults when no rule
// matched), or responseCode "404" with responseDesc when the scene has no such policy.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {
    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if (!"brm".equals(appId) || !"IBRMRuleService".equals(serviceName) || !"callRuleEngine".equals(methodName)) {
            throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName + " is not served here");
        }
        Map<String, Object> request = (Map<String, Object>) params[0];
        String scene = (String) request.get("sceneNumber");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("scene", "=", scene));
        if (request.get("executePolicyIds") != null) {
            filters.add(new QFilter("id", "in", request.get("executePolicyIds")));
        }
        Map<String, Object> inputs = (Map<String, Object>) request.get("inputParams");
        Object bill = inputs == null ? null : inputs.get("cadm_base");
        DynamicObject[] policies = new HRBaseServiceHelper("brm_policy_edit").query("", filters.toArray(new QFilter[0]));
        Map<String, Object> response = new HashMap<>();
        if (policies.length == 0) {
            response.put("responseCode", "404");
            response.put("responseDesc", "no policy for scene " + scene);
            return response;
        }
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (DynamicObject policy : policies) {
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            for (DynamicObject rule : policy.getDynamicObjectCollection("ruleentry")) {
                if (matches(rule, bill)) {
                    Map<String, Object> ruleResult = new HashMap<>();
                    ruleResult.put("ruleNumber", rule.getString("number"));
                    ruleResult.put("matchResults", results(rule.get("result")));
                    ruleResults.add(ruleResult);
                }
            }
            Map<String, Object> policyResult = new HashMap<>();
            policyResult.put("policyId", policy.getPkValue());
            policyResult.put("policyNumber", policy.getString("number"));
            policyResult.put("ruleResults", ruleResults);
            policyResult.put("defaultResults", ruleResults.isEmpty() ? results(policy.get("defaultresult")) : null);
            policyResults.add(policyResult);
        }
        response.put("responseCode", "200");
        response.put("responseDesc", "success");
        response.put("policyResults", policyResults);
        return response;
    }

    private static boolean matches(DynamicObject rule, Object bill) {
        String field = rule.getString("field");
        if (field == null || field.trim().isEmpty()) {
            return true;
        }
        Object value = bill instanceof DynamicObject ? ((DynamicObject) bill).get(field) : null;
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value != null && Objects.equals(String.valueOf(value), rule.getString("value"));
    }

    /** A fresh map of the stored result object's properties (copies, so callers may change it). */
    private static Map<String, Object> results(Object stored) {
        Map<String, Object> out = new HashMap<>();
        if (stored instanceof DynamicObject) {
            out.putAll(((DynamicObject) stored).copy().properties());
        }
        return out;
    }
}
