/*
 * Decides what happens when a walk reaches an id the cache has not seen: THROWING rethrows the
 * exception and IGNORING discards it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class RootsAssertionHandler {
    public static final RootsAssertionHandler THROWING = new ThrowingRootsHandler("throws");
    public static final RootsAssertionHandler IGNORING = new IgnoringRootsHandler("throws");
    /**
     * Shown in configure's log line to identify the active handler.
     */
    final String label;

    protected RootsAssertionHandler(String label) {
        this.label = label;
    }

    public abstract void handle(@NotNull LocalizedException exception);
}
