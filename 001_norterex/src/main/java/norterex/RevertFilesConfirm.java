/*
 * Confirmation handler for revertFiles: on confirm it registers a RevertFilesOperation for the
 * stored commit and files. It reads the command context and change callback from the owning
 * RevertActions through that class's package-visible fields.
 */
package norterex;

import java.util.List;

class RevertFilesConfirm extends OptionHandler2 {
    final RepositoryInfo workingTree;
    final Sha1Digest commit;
    final List files;
    final RevertActions owner;

    RevertFilesConfirm(RevertActions owner, RepositoryInfo workingTree, Sha1Digest commit, List files) {
        this.owner = owner;
        this.workingTree = workingTree;
        this.commit = commit;
        this.files = files;
    }

    @Override
    protected void resetCache() {
        owner.context.getCommandContext().registerCommand(
                new RevertFilesOperation(workingTree, commit, files, owner.options.getChangeCallback()),
                new OperationName("Revert")
        );
    }
}
