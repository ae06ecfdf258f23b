/*
 * Rewrites the current branch's content to match the commit digest `ops` while keeping the branch
 * where it is. It requires a clean working tree. It then tags the current position under a
 * temporary name, does a KEEP reset to `ops` and a SOFT reset back to the tag, and deletes the
 * tag. Listeners are then told the repository changed.
 */
package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ModifySplitTask extends SingleRepositoryOperation implements HostingQueryFactory {

    private final Sha1Digest ops;

    public ModifySplitTask(final RepositoryInfo repo, final Sha1Digest ops) {
        super(repo);
        this.ops = ops;
    }

    @Override
    public HostingQuery createQuery(@NotNull RefNameSet localRef) {
        return new ToggleableRepositoryOption(false, localRef);
    }

    @Nullable
    @Override
    protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag optionChoice) throws GitException {

        OutputListener listeners = output.getMonitor();

        // Checked first because the KEEP reset would otherwise have to preserve local edits; any
        // dirty scope aborts the task before any ref is touched.
        boolean clean = client.createWorkTreeCommand().isCleanWorkingTree(false, DirtyScope.ALL);
        if (!clean) {
            throw new GitException("The working tree has local changes.");
        }

        // Timestamp to the second, e.g. "temp-norterex-modify-split-240131-142507"; two runs in
        // the same second produce the same name.
        String tempRef = "temp-norterex-modify-split-" + new SimpleDateFormat("yyMMdd-HHmmss").format(new Date());

        client.createTagCreateCommand().createTag(tempRef, null, false, false, null, listeners);

        // The KEEP reset brings the tree to `ops` (progress slice 1 of 10). The SOFT reset then
        // moves back to the temporary tag and leaves those files staged as changes (slice 5 of
        // 10).
        client.createResetCommand().checkoutFiles(false, listeners, new DigestLabel(ops), GitResetMode.KEEP, SubProgress.subRangeStarted(progress, 1L, 10L));
        client.createResetCommand().checkoutFiles(false, listeners, CommitRef3.fromName(tempRef), GitResetMode.SOFT, SubProgress.subRangeStarted(progress, 5L, 10L));

        // The tag only anchors the SOFT reset, so it is removed once both resets succeed.
        client.createTagDeleteCommand().deleteTag(tempRef, listeners);

        listener.notifyChanged(context, ChangeType.INFINITY, false);

        // Returning null means no follow-up task is queued for the UI thread.
        return null;
    }

}
