/*
 * Inserts a separator entry into a viewer's input list, but only while at most one item is
 * selected. The owning dialog builds the separator, and the binding's observable list receives it
 * at the selected index or at the end. The viewer then selects the new entry and scrolls to it.
 * The Object-typed execute and accepts overrides cast their argument to SelectionModel and pass it
 * to the typed versions.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class AddSeparatorAction extends SelectionFilter {

    final ToolbarConfigurationDialog owner;
    final boolean sortable;
    final ViewerInputBinding model;

    AddSeparatorAction(ToolbarConfigurationDialog owner, SelectionModel sf, boolean entry, ViewerInputBinding adapter) {
        super(sf);

        this.owner = owner;
        sortable = entry;
        model = adapter;
    }

    @Override
    protected boolean accepts(@NotNull SelectionModel processor) {
        // accept at most one selected item
        return super.accepts(processor) && processor.getSelectionCount() < 2;
    }

    protected void addEntry(@NotNull SelectionModel template) {

        final int index = template.getSelectedIndex();
        final ViewerInputBinding adapter = model;
        final boolean sortable0 = sortable;

        final TreeEntry entry = owner.createSeparator(sortable0);
        final ObservableList input = adapter.getInput();

        // A negative index means nothing is selected, so the separator is appended; with item 3
        // selected it goes to position 3 and that item moves down one place.
        if (index >= 0)
            input.add(index, entry);
        else
            input.add(entry);

        final ControlState rm = adapter.getViewer();
        final Set/*<TreeEntry>*/ selection = Collections.singleton(entry);
        rm.selectItems(selection);

        rm.revealFirst(selection);
    }

    @Override
    protected void execute(@NotNull Object element) {
        addEntry((SelectionModel) element);
    }

    @Override
    protected boolean accepts(@NotNull Object element) {
        return accepts((SelectionModel) element);
    }

}
