/*
 * Base for context-menu actions that copy one piece of text about the selected commit row to the
 * clipboard. Subclasses supply the text through getItemText. Both the enable check in accepts and
 * the copy step in execute require a selected row whose commit id is non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AbstractLogChooserCopyAction extends GraphSelectionFilter {
    protected AbstractLogChooserCopyAction(final String text, final GraphSelectionController selectionController) {
        super(selectionController);
        setText(text);
        init();
    }

    protected abstract String getItemText(@NotNull CommitNode item);

    @Override
    protected boolean accepts(final @NotNull GraphSelectionController selection) {
        if (!super.isAvailable(selection))
            return false;
        final CommitNode selectedRow =
            (CommitNode) selection.getSelectedRow();
        if (selectedRow == null)
            return false;
        return selectedRow.getCommitId() != null;
    }

    @Override
    protected void execute(final @NotNull GraphSelectionController selection) {
        final CommitNode selectedRow =
            (CommitNode) selection.getSelectedRow();
        if (selectedRow == null)
            return;
        // execute repeats the accepts checks. When no row is selected, or the row has no commit
        // id, it returns without copying.
        if (selectedRow.getCommitId() == null)
            return;
        DisplayManager.copyToClipboard(getItemText(selectedRow));
    }
}
