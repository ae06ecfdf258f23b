/*
 * Tree menu action that asks the dialog's file revealer to show the selected ignore file.
 */
package norterex;

import java.nio.file.Path;

class RevealAction extends IgnoreEntryAction {
    final IgnoreEditDialog dialog;

    RevealAction(IgnoreEditDialog dialog, String s, TreeDialogSelectionModel selectionModel) {
        super(s, selectionModel);
        this.dialog = dialog;
    }

    @Override
    protected void onPath(Path p) {
        dialog.revealer.reveal(p);
    }
}
