/*
 * Single-method source of a line separator that may be absent.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface LineSeparatorSupplier {
    

    

    @Nullable LineSeparator supplyLineSeparatorWriter();
}
