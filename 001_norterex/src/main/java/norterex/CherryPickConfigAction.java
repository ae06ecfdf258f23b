/*
 * Serves as the handler given to the file-limited cherry-pick configuration dialog's show call.
 * Its resetCache submits a CherryPickFilesTask for the stored repository, commit and files through
 * the picker's command context, labelled with the cherry-pick window title.
 */
package norterex;

import java.util.List;

class CherryPickConfigAction extends OptionHandler2 {
    final RepositoryInfo repository;
    final Sha1Digest commit;
    final List files;
    final CherryPicker cherryPicker;

    CherryPickConfigAction(CherryPicker cherryPicker, RepositoryInfo repository, Sha1Digest commit, List files) {
        this.cherryPicker = cherryPicker;
        this.repository = repository;
        this.commit = commit;
        this.files = files;
    }

    @Override
    protected void resetCache() {
        cherryPicker.context.getCommandContext().run(
            new CherryPickFilesTask(this.repository, this.commit, this.files, cherryPicker.repository.getChangeCallback()), new OperationName(CherryPickStrings.getWindowTitle()));
    }
}
