// Stand-in for the HR platform's rule-engine policy result: the policy, its matched rules and its
// default results.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;
import java.util.Map;

public class PolicyResult {
    private final Object policyId;
    private final String policyNumber;
    private final List<RuleResult> ruleResults;
    private final Map<String, Object> defaultResults;

    public PolicyResult(Object policyId, String policyNumber, List<RuleResult> ruleResults, Map<String, Object> defaultResults) {
        this.policyId = policyId;
        this.policyNumber = policyNumber;
        this.ruleResults = ruleResults;
        this.defaultResults = defaultResults;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }

    @Override
    public String toString() {
        return policyNumber + "{rules=" + ruleResults + ", defaults=" + defaultResults + "}";
    }
}
