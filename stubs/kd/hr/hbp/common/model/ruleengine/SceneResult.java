// Stand-in for the HR platform's rule-engine scene result: the response code and description and
// the results of each policy run.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

public class SceneResult {
    private final String responseCode;
    private final String responseDesc;
    private final List<PolicyResult> policyResults;

    public SceneResult(String responseCode, String responseDesc, List<PolicyResult> policyResults) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
        this.policyResults = policyResults;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }

    @Override
    public String toString() {
        return "SceneResult{" + responseCode + " " + responseDesc + ", " + policyResults + "}";
    }
}
