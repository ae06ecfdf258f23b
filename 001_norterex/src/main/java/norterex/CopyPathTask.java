/*
 * Action that, when run, copies the owning PathCopyDialog's path, made absolute, to the clipboard.
 */
package norterex;

class CopyPathTask extends Action {
    final PathCopyDialog dialog;

    CopyPathTask(PathCopyDialog pathCopyDialog, String str) {
        super(str);
        this.dialog = pathCopyDialog;
    }

    @Override
    protected void execute() {
        DisplayManager.copyToClipboard(PathUtils.getAbsolutePath(this.dialog.path));
    }
}
