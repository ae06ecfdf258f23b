/*
 * Wraps the reflog entries selected in a list; EMPTY is a shared instance with no entries.
 * getFirstEntry passes the held list to CollectionUtils.getSingleOrNull.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReflogSelection {
    public static final ReflogSelection EMPTY = new ReflogSelection(Collections.emptyList());
    private final List entries;

    public ReflogSelection(@NotNull List entries) {
        if (entries == null) {
            ReflogSelection.nullCheckFailed(0);
        }
        this.entries = entries;
    }

    @Nullable
    public ReflogEntry getFirstEntry() {
        return (ReflogEntry)CollectionUtils.getSingleOrNull((Iterable)this.entries);
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(fmt);
    }

}
