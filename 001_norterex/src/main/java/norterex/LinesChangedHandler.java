/*
 * Reacts to line changes by cancelling any pending style application at once, then through a
 * RunnableDispatcher tied to the editor updates the editor, restyles for the merger's display mode
 * and refreshes the views.
 */
package norterex;

class LinesChangedHandler implements LinesChangedListener
{
    private final MergeEditorPane editor;
    private final RunnableDispatcher debouncer;
    final HighlightContext merger;

    LinesChangedHandler(HighlightContext context, MergeEditorPane editor)
    {
        merger = context;
        this.editor = editor;
        debouncer = new RunnableDispatcher(500, editor);
    }

    @Override
    public void linesChanged(LinesChangedEvent event)
    {
        merger.styleApplier.cancel();

        debouncer.submit(() -> {
            // The task runs later, after the editor may already have been disposed; in that case
            // it does nothing.
            if (editor.isDisposed()) {
                return;
            }

            editor.update();

            merger.styleApplier.refresh(merger.displayMode);
            // Only a partial refresh restyles the single changed editor, which must be the left,
            // right or merge pane.
            if (!event.isFullRefresh()) {
                LineTextEditor changedEditor = event.getLines();
                Assertions.assertTrue(changedEditor == merger.leftPane || changedEditor == merger.rightPane || changedEditor == merger.mergePane);
                changedEditor.applyTextStyle();
            }
            merger.refreshViews();
        });
    }
}
