/*
 * Shows a repository's reflog in a list and keeps the user's selection across refreshes. Without a
 * parent composite no list is created, and every method that uses the view does nothing.
 * setRepository sets the model. refresh takes the entries from the model's working state, hides
 * merged entries unless the intermediate-commits option is on, and re-selects rows whose cache
 * keys match the previous selection. That option is stored in preferences and changed through the
 * menu toggle.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReflogPanel {
    static final BooleanProperty prefixShortShaProp = new ReflogPrefixShaProp();

    private final ListPanel view;
    private final Preferences settings;
    private boolean showIntermediate;
    @Nullable
    private RepositoryModel repository;

    public ReflogPanel(@NotNull DateFormatFactory displayContext, @NotNull Preferences settings, @Nullable Composite parent) {
        if (displayContext == null) {
            ReflogPanel.nullCheckFailed(0);
        }
        if (settings == null) {
            ReflogPanel.nullCheckFailed(1);
        }
        this.settings = settings;
        if (parent != null) {
            this.view = new ListPanel(new ReflogEntryColumn(displayContext), parent);
            this.view.setLabelSupplier(() -> "The repository's\nreflog is empty.");
        } else {
            this.view = null;
        }
        // Restores the saved option, which is off when no value is stored.
        this.showIntermediate = settings.getBoolean("std.reflog.showIntermediateCommits", false);
    }

    @Nullable
    public Control getControl() {
        return this.view != null ? this.view.getRootControl() : null;
    }

    public void reset() {
        this.repository = null;
        if (this.view == null) {
            return;
        }
        this.view.dispose();
    }

    public void setEmptyAction(Runnable runnable) {
        if (this.view == null) {
            return;
        }
        this.view.addChangeListener(runnable);
    }

    void setRepository(@NotNull RepositoryModel repository, boolean force) {
        if (repository == null) {
            ReflogPanel.nullCheckFailed(2);
        }
        RepositoryModel old = this.repository;
        this.repository = repository;
        // Setting the same model object again skips the rebuild unless force is set.
        if (repository != old || force) {
            this.refresh();
        }
    }

    /**
     * EMPTY is returned both when there is no view and when nothing is selected, so callers always
     * get a selection object.
     */
    public ReflogSelection getSelection() {
        if (this.view == null) {
            return ReflogSelection.EMPTY;
        }
        List items = this.view.getSelectedItems();
        if (items.size() > 0) {
            return new ReflogSelection(items);
        }
        return ReflogSelection.EMPTY;
    }

    public MenuFiller createMenuContributor() {
        // The toggle writes the flag to the same preference key the constructor reads, then
        // rebuilds the list.
        return creator -> creator.add(LambdaAction.createToggle("Show Intermediate Commits", this.showIntermediate, checked -> {
            this.showIntermediate = !checked;
            this.settings.putBoolean("std.reflog.showIntermediateCommits", this.showIntermediate);
            this.refresh();
        }));
    }

    private void refresh() {
        if (this.view == null) {
            return;
        }
        HistoryBuilder modelReflog = this.repository != null ? this.repository.getWorkingState() : null;
        // With no repository or no working state, the selection is cleared and the items are left
        // as they are.
        if (modelReflog == null) {
            this.view.clearSelection();
            return;
        }
        List oldItems = this.view.getItems();
        List selectedItems = this.view.getSelectedItems();
        List reflog = ((List<ReflogEntry>) modelReflog.getEntries()).stream().filter(e -> this.showIntermediate || !e.isMerged()).toList();
        HashSet<Object> toSelect = new HashSet<Object>(selectedItems);
        // Rows are matched by the string form of each entry's cache key, so the selection survives
        // even though the entry objects are new.
        Set selectedEntries = Selections.selectMatching(oldItems, toSelect, reflog, (Function<Object, String>) e -> String.valueOf(((ReflogEntry) e).toCacheKey()));
        this.view.updateItems(reflog, selectedEntries);
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", n == 1 ? "1" : "0");
        throw new IllegalArgumentException(fmt);
    }

}
