package norterex;

/**
 * Receiver for the bug reports logged by Assertions.
 */
public interface AssertionLogger {

    void error(String str, Throwable th);

    void fatal(String str, Throwable th);
}
