/*
 * Tree menu action that copies the absolute path of the selected ignore file to the clipboard.
 */
package norterex;

import java.nio.file.Path;

class CopyIgnoreFilePathAction extends IgnoreEntryAction {
    CopyIgnoreFilePathAction(IgnoreEditDialog dialog, String s, TreeDialogSelectionModel selectionModel) {
        super(s, selectionModel);
    }

    @Override
    protected void onPath(Path p) {
        DisplayManager.copyToClipboard(PathUtils.getAbsolutePath(p));
    }
}
