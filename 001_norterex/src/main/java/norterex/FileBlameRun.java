package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One blame run of a file that reuses the repository's node cache: the history is read with the
 * given options, and the listener and the progress view hear of the start, of the loaded log and of
 * every update of the structure through {@link FileBlameRunCallback}.
 */
final class FileBlameRun {
    static final Logger2 log = Log.getLogger("deepgit.blame");

    final WorkflowPath repository;
    final BlameOptions blameOptions;
    final Listener listener;
    final Progress progress;
    /**
     * The depth of the blamed path in its chain of paths; every view update carries it.
     */
    final int depth;
    /**
     * Set by the composer once the log graph is loaded: true when the log came with a tag grouping
     * other than the empty one.
     */
    boolean cancelled;

    FileBlameRun(@NotNull WorkflowPath repository, @NotNull BlameOptions blameOptions, @NotNull Listener listener, @NotNull Progress progress) {
        this.repository = repository;
        this.blameOptions = blameOptions;
        this.listener = listener;
        this.progress = progress;
        this.depth = repository.getDepth();
    }

    /**
     * Blames the file at the given commit; raising the flag cancels the run with a
     * CancelledException4.
     */
    void run(@NotNull Sha1Digest commit, @NotNull NodeFactory nodeFactory, @NotNull TreeChecker checker, @NotNull Flag cancel) throws CancelledException4, GitException {
        Blame.blameWithCache(this.repository, commit, new FileBlameRunCallback(this, cancel), nodeFactory, checker, cancel);
    }

    boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Hears of one blame run: its start, the loaded log and every update of the structure.
     */
    interface Listener {
        void reportStart(@NotNull Path rootPath, @Nullable Settings bugtraq);

        void prepare(@NotNull Path rootPath, @NotNull LogBuilder logBuilder);

        void onBlameUpdated(@NotNull BlameBuilder structure, @NotNull RefGraph refGraph);
    }

    /**
     * Shows the progress of one blame run.
     */
    interface Progress {
        void updateView(@NotNull BlameBuilder structure, @NotNull RefGraph refGraph, int from, int to, int depth, boolean complete);

        void setStatus(String status);
    }
}
