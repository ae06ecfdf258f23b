/*
 * Supplies the width of an SWT Point, its x field, as a size axis. A null point throws
 * IllegalArgumentException naming argument 0.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

class WidthAxis implements SizeAxis {
    @Override
    public String toString() {
        // Plain name of the axis, used when it is printed.
        return "width";
    }

    @Override
    public int extract(@NotNull Point size) {
        if (size == null) {
            reportNullViolation(0);
        }

        return size.x;
    }

    private static void reportNullViolation(int n) {
        String fmt = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[]{"0"};
        String msg = String.format(fmt, args);
        IllegalArgumentException ex = new IllegalArgumentException(msg);
        throw ex;
    }
}
