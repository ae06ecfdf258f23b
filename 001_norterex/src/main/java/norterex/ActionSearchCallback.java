/*
 * Puts search results into the controller's table. Results are dropped when the controller has
 * switched to another provider or the table is disposed, so late results never reach an outdated
 * or closed view.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class ActionSearchCallback extends ActionResultReceiver {
    final FindActionController controller;

    ActionSearchCallback(final FindActionController controller, final ActionProvider provider) {
        super(provider);
        this.controller = controller;
    }

    @Override
    public void receive(final List list, @Nullable Object selectedItem) {
        if (this.provider != this.controller.provider || this.controller.table.isDisposed()) {
            return;
        }

        final int size = list.size();
        this.controller.table.setSelection(list, false, null);
        if (size > 0) {
            // With no preferred item, the first result is selected.
            if (selectedItem == null) {
                selectedItem = list.getFirst();
            }

            this.controller.table.setSelectedItems(true, selectedItem);
        }
    }
}
