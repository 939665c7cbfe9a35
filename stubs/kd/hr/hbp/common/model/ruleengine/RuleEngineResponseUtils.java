// Stand-in for the HR platform's rule-engine response reader: turns the engine's response map
// (responseCode, responseDesc, policyResults [{policyId, policyNumber, ruleResults [{ruleNumber,
// matchResults}], defaultResults}]) into a SceneResult.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleEngineResponseUtils {
    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        List<PolicyResult> policies = new ArrayList<>();
        List<Map<String, Object>> policyMaps = (List<Map<String, Object>>) response.get("policyResults");
        if (policyMaps != null) {
            for (Map<String, Object> policy : policyMaps) {
                List<RuleResult> rules = new ArrayList<>();
                List<Map<String, Object>> ruleMaps = (List<Map<String, Object>>) policy.get("ruleResults");
                if (ruleMaps != null) {
                    for (Map<String, Object> rule : ruleMaps) {
                        rules.add(new RuleResult((String) rule.get("ruleNumber"), (Map<String, Object>) rule.get("matchResults")));
                    }
                }
                policies.add(new PolicyResult(policy.get("policyId"), (String) policy.get("policyNumber"), rules,
                        (Map<String, Object>) policy.get("defaultResults")));
            }
        }
        return new SceneResult((String) response.get("responseCode"), (String) response.get("responseDesc"), policies);
    }
}
