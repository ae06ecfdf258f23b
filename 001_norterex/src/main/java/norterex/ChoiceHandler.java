package norterex;

import java.util.Set;

/**
 * Handles the "single file or all changes" choice: the first button commits the matching file,
 * the second all staged files.
 */
class ChoiceHandler extends AbstractOptionListener {
    final CommitController owner;
    final Set<TaskContext> matchingFiles;
    final String text;
    final RepositoryInfo root;
    final Set<TaskContext> stagedFiles;

    ChoiceHandler(CommitController owner, Set<TaskContext> matchingFiles, String text, RepositoryInfo root, Set<TaskContext> stagedFiles) {
        this.owner = owner;
        this.matchingFiles = matchingFiles;
        this.text = text;
        this.root = root;
        this.stagedFiles = stagedFiles;
    }

    @Override
    protected void resetCache() {
        owner.commitFiles(matchingFiles, text, root);
    }

    @Override
    protected void onCancel() {
        owner.commitFiles(stagedFiles, text, root);
    }
}
