/*
 * Runs a callback as a read or write transaction; getInteger uses read's result as its value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Transactions {
    @Nullable
    Object read(@NotNull TransactionCallback action);

    @Nullable
    Object write(@NotNull TransactionCallback action);

}
