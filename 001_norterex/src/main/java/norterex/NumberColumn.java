/*
 * Abstract column headed "Size" that shows the long from toLong as a grouped integer and is not
 * sortable.
 */
package norterex;

import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NumberColumn extends LongColumnComparator {
    private final NumberFormat sizeFormat = NumberFormat.getIntegerInstance();

    protected NumberColumn() {
        super("Size");
    }

    @Override
    @Nullable
    public final String toText(@NotNull Object obj) {
        if (obj == null) {
            $$$reportNull$$$0(0);
        }

        long length = toLong(obj);
        // A negative value renders as null. Otherwise grouping follows the default locale; for
        // example, 1234567 becomes "1,234,567" in an English locale.
        return length >= 0L ? this.sizeFormat.format(length) : null;
    }

    @Override
    protected final boolean isSortable() {
        return false;
    }

    private static void $$$reportNull$$$0(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
