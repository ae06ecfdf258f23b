/*
 * Copy action whose clipboard text is the selected commit's label. The label may be null, and it
 * is passed to the clipboard call as it is.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CopyLogChooserMessageAction extends AbstractLogChooserCopyAction {
    CopyLogChooserMessageAction(final LogChooserPresenter owner, final String text, final GraphSelectionController selectionController) {
        super(text, selectionController);
    }

    @Override
    protected @Nullable String getItemText(final @NotNull CommitNode item) {
        return item.getLabel();
    }
}
