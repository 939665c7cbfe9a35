// Stand-in for the HR platform's rule-engine rule result: a matched rule and its results.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {
    private final String ruleNumber;
    private final Map<String, Object> matchResults;

    public RuleResult(String ruleNumber, Map<String, Object> matchResults) {
        this.ruleNumber = ruleNumber;
        this.matchResults = matchResults;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }

    @Override
    public String toString() {
        return ruleNumber + "=" + matchResults;
    }
}
