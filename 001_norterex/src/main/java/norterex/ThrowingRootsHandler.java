/*
 * Handler that rethrows the reported exception so the caller's walk aborts; NodeCache uses it
 * until configure replaces it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ThrowingRootsHandler extends RootsAssertionHandler {
    ThrowingRootsHandler(String desc) {
        super(desc);
    }

    @Override
    public void handle(@NotNull LocalizedException e) {
        throw e;
    }
}
