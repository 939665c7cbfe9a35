// Stand-in for the platform's operation context, handed along to background tasks; it carries
// nothing here.
package kd.bos.context;

public class OperationContext {
    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }
}
