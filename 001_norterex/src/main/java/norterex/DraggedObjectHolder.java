/*
 * Holds one program-wide object in a static slot so drag code can share the dragged value;
 * clearValue resets it to null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class DraggedObjectHolder {

    @Nullable
    private static Object value;

    @Nullable
    public static Object getValue() {
        return value;
    }

    public static void setValue(@Nullable Object value) {
        DraggedObjectHolder.value = value;
    }

    public static void clearValue() {
        value = null;
    }
}
