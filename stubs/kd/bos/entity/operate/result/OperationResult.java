// Stand-in for the platform's operation result: success, the rows done, and the error messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();
    private String message;

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Adds an error about one row; the result is then unsuccessful. */
    public void addError(final Object pkValue, final String errorMessage) {
        errors.add(new IOperateInfo() {
            public Object getPkValue() {
                return pkValue;
            }

            public String getMessage() {
                return errorMessage;
            }

            public String toString() {
                return pkValue + ": " + errorMessage;
            }
        });
        message = message == null ? errorMessage : message + "; " + errorMessage;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + isSuccess() + ", pks=" + successPkIds + ", errors=" + errors + "}";
    }
}
