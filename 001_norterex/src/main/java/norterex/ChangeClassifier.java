/*
 * Sorts status callbacks for a fixed set of paths into the caller's skipped and handled lists,
 * which are appended to directly. Each path is classified on its first report only, because it is
 * removed from a private pending set. An untracked path adds nothing, a conflicted index entry
 * goes to handled, and other working-tree changes go to skipped.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ChangeClassifier extends CancelAwareListener {

    private final Set pending;
    private final List skipped;
    private final List handled;

    public ChangeClassifier(Collection pending, List skipped, List handled) {
        super(Flag.NONE);
        // Copied into a new set, so removals here leave the caller's collection untouched.
        this.pending = new HashSet(pending);
        this.skipped = skipped;
        this.handled = handled;
    }

    @Override
    public void onEntryStatus(@NotNull DetailedStatus args) {
        FsPath path = args.getPath();
        // remove returns false for paths never pending or already reported, so duplicate callbacks
        // are ignored.
        if (!pending.remove(path)) {
            return;
        }

        IndexNode indexStatus = args.getIndexStatus();
        IndexStatus indexType = indexStatus != null
                ? indexStatus.getType() : null;
        WorkTreeFileStatus workingTreeStatus = args.getWorkingTreeStatus().getType();
        if (indexType == IndexStatus.UNCHANGED
                && workingTreeStatus == WorkTreeFileStatus.UNTRACKED) {
            // untracked file
            return;
        }

        // Checked before the working-tree state, so a conflicted path lands in handled even if it
        // is also modified on disk.
        if (indexType == IndexStatus.CONFLICTED) {
            handled.add(path);
            return;
        }
        if (!WorkTreeFileStatus.isUnchangedState(workingTreeStatus)) {
            skipped.add(path);
        }
    }

    @Override
    public void onContentState(@NotNull GitStatusEntry args) {
        FsPath path = args.getPath();
        if (!pending.remove(path)) {
            return;
        }

        WorkingTreeStatus conflictContentState = args.getWorkingTreeStatus();
        // Paths that are neither unchanged nor modified, such as deleted content, are skipped.
        if (!WorkingTreeStatus.isUnchangedOrModified(conflictContentState)) {
            skipped.add(path);
        }
    }

}
