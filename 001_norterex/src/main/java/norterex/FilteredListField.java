/*
 * Shows a stored list of items as the rows of a search control, narrowing them with the subclass's
 * filterItems whenever a filter is present.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implementation of a filtered list of strings.
 *
 */
public abstract class FilteredListField extends ManagedSearchControl {
    private List items;

    protected FilteredListField(@NotNull SearchField searchField, @NotNull ControlState controlState, @Nullable PopupMenuExtender renderer) {
        super(searchField, controlState, renderer);
        notifyListeners();
    }

    @Override
    protected void applyState(@Nullable String filter, boolean descending, boolean force, @NotNull ControlState state) {
        List filteredItems = (items != null ? items : Collections.emptyList());
        // filterItems is skipped for a null filter or an empty list, so subclasses never receive
        // either; a null item list counts as empty.
        if (filter != null && filteredItems.size() > 0)
            filteredItems = filterItems(filteredItems, filter, descending);
        state.setRows(filteredItems, false, true);
    }

    protected abstract List filterItems(List items, String filter, boolean descending);

    public final void setItems2(List items) {
        this.items = items;
        refresh();
    }

}
