/*
 * Copy action whose clipboard text is the selected commit's id as a hexadecimal string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyLogChooserIdAction extends AbstractLogChooserCopyAction {
    CopyLogChooserIdAction(final LogChooserPresenter owner, final String text, final GraphSelectionController selectionController) {
        super(text, selectionController);
    }

    @Override
    protected String getItemText(final @NotNull CommitNode object) {
        // The node id is cast to Sha1Digest before it is formatted as hex.
        return ((Sha1Digest) object.getId()).toHexString();
    }
}
