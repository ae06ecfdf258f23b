/*
 * Cancellation callback for a diff. NONE never cancels, and fromChecker ignores both unmatched
 * counts and defers to the given checker.
 */
package norterex;

public interface CancelCheck {
    public static CancelCheck NONE = (u, v) -> {};
    static CancelCheck fromChecker(CancellationChecker checker) {
        return (u, v) -> checker.checkCancelled();
    }

    void checkCancelled(int unmatchedCountFirst, int unmatchedCountSecond) throws DiffCancelledException;

}
