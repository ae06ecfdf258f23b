/*
 * Asserts the calling thread; NO_OP accepts any thread.
 */
package norterex;

public interface ThreadChecker {

    void assertThread();

    ThreadChecker NO_OP = () -> {};
}
