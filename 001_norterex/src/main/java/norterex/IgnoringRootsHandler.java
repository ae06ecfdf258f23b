/*
 * Handler that discards every reported violation, so walks from roots the cache has not seen carry
 * on silently.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IgnoringRootsHandler extends RootsAssertionHandler {
    IgnoringRootsHandler(String desc) {
        super(desc);
    }

    @Override
    public void handle(@NotNull LocalizedException e) {
        // The violation is deliberately ignored.
    }
}
