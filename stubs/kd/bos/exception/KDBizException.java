// Stand-in for the platform's business exception: a KDException with a plain message.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(new ErrorCode("KDBizException", message));
    }
}
