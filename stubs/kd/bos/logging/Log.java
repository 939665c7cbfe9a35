// Stand-in for the platform's logger; "{}" placeholders take the arguments in turn, and a
// Throwable left over as the last argument is printed with its stack trace.
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable throwable);
}
