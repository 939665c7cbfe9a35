// Stand-in for the platform's operation options: named string variables handed to an operation.
package kd.bos.dataentity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The variables set so far, in the order they were first set (read-only view). */
    public Map<String, String> getVariables() {
        return Collections.unmodifiableMap(variables);
    }
}
