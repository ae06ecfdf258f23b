/*
 * Unlock hooks for a PasswordService: requestUnlock reports through a BooleanDispatcher callback,
 * while tryUnlock returns a boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface PasswordUnlocker {
    void requestUnlock(@Nullable PasswordService service, boolean flag, @NotNull BooleanDispatcher dispatcher);

    boolean tryUnlock(@Nullable PasswordService service);
}
