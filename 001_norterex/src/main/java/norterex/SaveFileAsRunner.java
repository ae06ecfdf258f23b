/*
 * Handler for the save dialog: resetCache reads the path and overwrite flag the dialog recorded
 * and submits a CheckoutFileTask for the selected change to the action queue.
 */
package norterex;

import java.nio.file.Path;

class SaveFileAsRunner extends OptionHandler2 {

    final SaveFileAsDialog dialog;
    final TaskSubmitter actionQueue;
    final ChangeStatusInfo selection;
    final RepositoryInfo target;
    final RepositoryClientFactory fileStore;

    SaveFileAsRunner(SaveFileAsDialog dialog_, TaskSubmitter actionQueue_, ChangeStatusInfo selection_, RepositoryInfo target_, RepositoryClientFactory fileStore_) {
        this.dialog = dialog_;
        this.actionQueue = actionQueue_;
        this.selection = selection_;
        this.target = target_;
        this.fileStore = fileStore_;
    }

    @Override
    protected void resetCache() {
        final Path path = dialog.getSelectedFile();
        final boolean overwrite = dialog.isOverwrite();
        actionQueue.submit(new CheckoutFileTask(selection, path, overwrite, target, fileStore));
    }
}
