/*
 * Immutable list of items with an optional label; EMPTY is a shared instance with no items and no
 * label.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LabeledItemList {
    public static final LabeledItemList EMPTY = new LabeledItemList(Collections.emptyList(), null);

    private final List items;

    @Nullable
    private final String label;

    public LabeledItemList(@NotNull final List list, @Nullable final String label) {
        // List.copyOf makes an immutable copy and rejects a null list or null elements, so later
        // changes to the caller's list are not seen.
        this.items = List.copyOf(list);
        this.label = label;
    }

    @NotNull
    public List getItems() {
        @SuppressWarnings("unchecked") final List result = this.items;
        return result;
    }

    @Nullable
    public String getLabel() {
        return this.label;
    }
}
