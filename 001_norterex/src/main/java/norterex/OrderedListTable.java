/*
 * Action labelled as move up and bound to Alt+Up that shifts each selected item of an
 * ObservableList one place toward the front; accepts and reorder are the hooks it overrides from
 * ReorderAction.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class OrderedListTable extends ReorderAction {

    private final ObservableList items;

    public OrderedListTable(@NotNull ObservableList items,
                            @NotNull SelectionModel selection,
                            @NotNull ControlState controlState) {
        super(selection, controlState);

        this.items = items;

        setText(UiStrings.moveUpLabel());
        setKeyStroke(ControlLayout.of(SWT.ALT, SWT.ARROW_UP));

        // Sets the initial state once the text and key stroke are in place.
        refreshState();
    }

    @Override
    protected boolean accepts(@NotNull List list, @NotNull ControlState controlState) {
        // not applicable when the first selected item already is the top item
        return controlState.getRow(0) != list.getFirst();
    }

    @Override
    protected void reorder(@NotNull List list) {
        for (Object i : list) {
            // For example, an item at index 3 is removed and reinserted at 2, trading places with
            // its former neighbour; an item already at index 0 stays where it is.
            int index = items.indexOf(i);
            if (index == 0) {
                continue;
            }

            items.remove(index);
            items.add(index - 1, i);
        }
    }
}
