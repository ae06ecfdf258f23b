/*
 * Acts as a status visitor that only reports whether a repository has a relevant change, and
 * queues nested repositories for a later scan. Each entry or content callback sets the shared
 * result flag when the working-tree status is linked or the index status has a key present.
 * Content entries whose state is unchanged or modified also have their original path resolved and
 * appended to the shared path list. Cancellation is read from the progress flag.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ChangedPathCollector implements StatusVisitor {
    final BooleanFlag result;
    final RepoPaths pathResolver;
    final List paths;
    final Flag progress;

    ChangedPathCollector(LogModelRefresher owner, BooleanFlag result, RepoPaths pathResolver, List paths, Flag progress) {
        this.result = result;
        this.pathResolver = pathResolver;
        this.paths = paths;
        this.progress = progress;
    }

    @Override
    public void onEntryStatus(@NotNull DetailedStatus status) {
        StatusRequest workTreeState = status.getWorkingTreeStatus();
        IndexNode indexState = status.getIndexStatus();
        if (DetailedEntry.isStatusLinked(workTreeState.getType(), null) ||
            ((indexState != null) && DetailedEntry.isKeyPresent(indexState.getType()))) {
            // The flag only goes from false to true here, so later clean entries cannot clear an
            // earlier hit.
            result.getAndSet(true);
        }
    }

    @Override
    public void onFileChange(@NotNull PathStatus ignored, @NotNull ChangeType type) {
        // Do nothing
    }

    @Override
    public void onContentState(@NotNull GitStatusEntry meta) {
        WorkingTreeStatus stateChange = meta.getWorkingTreeStatus();
        IndexNode indexState = meta.getIndexStatus();
        if (DetailedEntry.isStatusLinked(null, stateChange) ||
            ((indexState != null) && DetailedEntry.isKeyPresent(indexState.getType()))) {
            result.getAndSet(true);
        }
        // nested repositories are queued for their own scan
        if (WorkingTreeStatus.isUnchangedOrModified(stateChange)) {
            try {
                Path dir = pathResolver.toPath(meta.getOrigPath());
                paths.add(new FilePath(dir));
            }
            catch (GitException ex) {
                // A failed path resolution is wrapped in BugException and propagates out of the
                // callback instead of skipping that nested repository.
                throw new BugException(ex);
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return progress.isRaised();
    }
}
