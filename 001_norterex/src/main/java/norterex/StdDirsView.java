/*
 * Shows a directory tree of the current RefSelector's entries, using the filter controller's
 * filter, and reports changes through a two-argument callback. A tree selection listener keeps the
 * selected node when it is a StatusEntry and calls back only when the node changes. setSelection
 * stores the new selector, rebuilds the tree, calls back and logs how long that took. A filter
 * change rebuilds the tree without calling back.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a file-selection tree built from the current RefSelector. Every change is reported to
 * onChange as a pair: the selected StatusEntry (or null) and the current selection.
 */
public final class StdDirsView {

    /**
     * Receives the elapsed time that setSelection measures.
     */
    private static final Logger2 LOG = Log.getLogger( "norterex.statistics.stdWtDirectories" );

    private final BiConsumer onChange;
    private final DirectoryTree tree;
    private final Composite container;

    @Nullable
    private StatusEntry selectedItem;
    @Nullable
    private RefSelector selection;

    public StdDirsView( @NotNull Composite parent, @NotNull ChangedFilesFilterController filterController, @NotNull BiConsumer onChange ) {
        this.onChange = onChange;
        tree = new DirectoryTree( filterController.getFilter(), TooltipSettings.NEVER );
        BorderedPanel panel = BorderedPanel.withBorderIfEnabled( parent );
        tree.build( panel.getBorderComposite() );
        container = panel.getContentComposite();
        tree.addListener( () -> {
            Model selectedNode = tree.getSelectedNode();
            // The check is by reference. A selected node that is not a StatusEntry is stored as
            // null, so when the stored item is already null and such a node is selected again, the
            // check still passes and the callback runs again.
            if( (selectedItem) != selectedNode ) {
                selectedItem = selectedNode instanceof StatusEntry ? (StatusEntry)selectedNode : null;
                fireSelectionChanged();
            }
        } );
        ThemeUtils.setSkinClass( "gray", tree.getControl() );
        // Filter changes only rebuild the tree; the callback is not called, so the receiver keeps
        // its last selection pair.
        filterController.addChangeHandler( () -> refresh() );
    }

    public Control getControl() {
        return container;
    }

    /**
     * Clearing both references after disposal makes a later callback report null values.
     */
    public void dispose() {
        tree.dispose();
        container.dispose();
        selection = null;
        selectedItem = null;
    }

    public void setSelection( @Nullable RefSelector selection ) {
        this.selection = selection;
        // The measured time covers the rebuild and the callback together.
        long currentTimeMillis = System.currentTimeMillis();
        refresh();
        fireSelectionChanged();
        Stopwatch.logElapsed( currentTimeMillis, System.currentTimeMillis(), () -> "updating Std Files and Directories", LOG );
    }

    public void setFilter( MenuFiller filter, Collection collection ) {
        tree.setMenuFiller( filter );
        tree.addActions( collection );
    }

    private void fireSelectionChanged() {
        onChange.accept( selectedItem, selection);
    }

    private void refresh() {
        // Without a selector the tree is emptied; otherwise it is fed the selector's entries and
        // path map, located in the workspace.
        if( selection == null ) {
            tree.update( Collections.emptyList(), Collections.emptyMap(), null, Collections.emptySet(), false, null);
        }
        else {
            List entries = selection.getEntries();
            tree.update( entries, selection.getPathMap(), null, Collections.emptySet(), false, FileLocation.WORKSPACE);
        }
    }
}
