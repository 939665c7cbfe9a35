// Stand-in for the platform's transaction factory.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
