/*
 * Action run inside a read or write transaction that may return a value.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface TransactionCallback {
    @Nullable
    Object run();

}
