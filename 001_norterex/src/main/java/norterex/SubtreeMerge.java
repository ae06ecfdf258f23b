/*
 * Single-repository operation that merges a ref into a subtree directory through the repository's
 * subtree command, and reports progress on the output sink's monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeMerge extends SingleRepositoryOperation {
    private final FsPath subtree;
    private final NamedRef2 ref;

    public SubtreeMerge(final RepoPaths paths, final FsPath subtree, final NamedRef2 ref) {
        super(paths);
        this.subtree = subtree;
        this.ref = ref;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull final TaskContext change, @NotNull final RepositoryClient repo, @NotNull final CommandOutputSink output, @NotNull final RepositoryChangeListener listener, @NotNull final ProgressSink progress, @NotNull final Flag cancel) throws GitException {
        // The subtree comes from the FsPath given at construction; the result is null, so no
        // follow-up task is returned.
        repo.createSubtreeCommand().mergeSubtree(subtree, ref, output.getMonitor());
        return null;
    }
}
