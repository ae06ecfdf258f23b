/*
 * Command that opens a submodule change, created by CompareLauncher.openFileState. doRun lets
 * SubmoduleNode.createOpenTask resolve the submodule, then returns an EDT task chosen by what was
 * resolved.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubmoduleLinkOpenTask extends CommandOperation {

    final @NotNull ChangeStatusInfo change;
    final @Nullable Sha1Digest revisionFile;
    final @NotNull CompareLauncher owner;

    SubmoduleLinkOpenTask(CompareLauncher owner_, ChangeStatusInfo change_, Sha1Digest revisionFile_) {
        this.owner = owner_;
        this.change = change_;
        this.revisionFile = revisionFile_;
    }

    @Override
    protected @Nullable EdtTask doRun(@NotNull ProgressSink sink_, @NotNull Flag flag_) throws GitException {
        final RepoPaths repository = this.change.getRepo();
        final FsPath submodulePath = this.change.getRef();

        return SubmoduleNode.createOpenTask(repository, submodulePath, this.revisionFile, this.owner.fileStore, (Function<CacheKey, EdtTask>) (pathAndCommit) -> {
            // If the path or the commit is missing, it falls back to a plain compare of this
            // change alone with the history route turned off; otherwise it opens the log for the
            // submodule path at the resolved commit.
            if (pathAndCommit.first == null || pathAndCommit.second == null) {
                return (taskEnvironment) -> this.owner.compareSelection(Collections.singletonList(this.change), this.change.getRepo(), false);
            } else {
                return (taskEnvironment) -> this.owner.compareOptions.handle(new ChangedEvent(new FilePath((Path) pathAndCommit.first), FsPath.ROOT), CommitSelection4.forCommit((Sha1Digest) pathAndCommit.second), this.owner.actionQueue, this.owner.taskRunner);
            }
        });
    }
}
