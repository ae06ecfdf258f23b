package norterex;

import org.jetbrains.annotations.NotNull;

class ScrollSyncListener implements ScrollListener
{
    final HighlightContext merger;
    private long lastRevision;

    ScrollSyncListener(HighlightContext context, @NotNull MergeEditorPane pane)
    {
        merger = context;
        lastRevision = pane.getRevision();

        pane.addScrollListener(this);
        // Any line change records the new revision, so a scroll caused by that edit is not
        // forwarded to the other panes.
        pane.addLinesListener(event -> lastRevision = pane.getRevision());
    }

    @Override
    public void scrolled(@NotNull LineTextEditor pane)
    {
        merger.paneSynchronizer.onPaneScrolled((ScrollSyncPane)pane);

        // The connectors are repainted only if the revision is unchanged since the last event; the
        // first scroll after an edit only stores the new revision.
        long newRevision = pane.getRevision();
        if (lastRevision == newRevision) {
            merger.leftSyncUpdater.refresh();
            merger.rightSyncUpdater.refresh();
        } else {
            lastRevision = newRevision;
        }
    }
}
