package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The current-pane holder of a three-way merge view; choosing another pane refreshes the whole
 * view.
 */
class PaneSyncAction extends AbstractGroupAction {
    final HighlightContext merger;

    PaneSyncAction(@NotNull HighlightContext merger, @NotNull MergeEditorPane... panes) {
        this.merger = merger;
        super(panes);
    }

    @Override
    protected void onSelectionChanged() {
        this.merger.refresh();
    }
}
