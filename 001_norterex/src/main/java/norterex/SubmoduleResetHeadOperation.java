/*
 * Resets each listed submodule to the commit recorded in the parent through SubmodulesUpdater.
 * Before that, each path is checked in turn. A submodule whose HEAD cannot be reached from any ref
 * needs the user's consent. A path with no status entry in a fresh scan aborts the whole
 * operation. The update runs once over the full list, and only if every path passed.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleResetHeadOperation extends ListOperation {
    private final OperationHost context;
    private final ExecutorProvider listener;
    private final ShellScope parentContext;

    public SubmoduleResetHeadOperation(@NotNull Collection paths, @NotNull OperationHost ctx, @NotNull ExecutorProvider listener, @NotNull ShellScope parentContext) {
        super(paths);
        this.context = ctx;
        this.listener = listener;
        this.parentContext = parentContext;
    }

    @Override
    @Nullable
    protected EdtTask executeForFiles(List paths, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag canceled) throws GitException {
        // Every path is checked before anything is updated, so a refusal on any path leaves all of
        // them untouched.
        for (FsPath path : (List<FsPath>) paths) {
            if (!this.canResetSubmodule(path, client, canceled)) {
                return null;
            }

            // A scan limited to this one path; a missing entry means the parent does not know the
            // submodule, and the operation ends with an error.
            StatusScanner2 scanner = StatusScanner2.create(ScanResult.of(path, ChangeType.EMPTY), client.getWorkTree());
            WorkTreeSnapshot snapshot = WorkTreeSnapshot.collect(scanner, new HashSet(Collections.singleton(path)));
            GitStatusEntry target = snapshot.getStatusEntry(path);
            if (target == null) {
                throw new GitException("Submodule '" + path + "' not found.");
            }
        }

        SubmodulesUpdater.updateSubmodules(paths, this.context, this.listener, client, output.getMonitor(), tracker, progress, canceled);
        return null;
    }

    // Asks for confirmation if the submodule's current HEAD commit is not reachable from any ref.
    private boolean canResetSubmodule(@NotNull FsPath submodulePath, @NotNull RepositoryClient parentClient, @NotNull Flag canceled) throws GitException {
        // The nested client is closed at the end of this block, before any confirmation dialog is
        // shown.
        try (RepositoryClient subClient = parentClient.getFactory().createClientEnvironment(new FilePath(parentClient.getRepository().toPath(submodulePath)))) {
            // A non-bare client, or a repository with no HEAD commit, returns true without
            // searching refs or asking.
            if (!subClient.isBare()) {
                return true;
            }

            Repository6 subRepository = subClient.openRepository();
            Sha1Digest headCommit = subRepository.getHeadCommit();
            if (headCommit == null) {
                return true;
            }

            // The walker is seeded from the repository's refs and then given HEAD as the target.
            // Finding it means HEAD stays reachable, so no confirmation is needed.
            RenamePathWalker matcher = RenamePathWalker.forRepository(subClient.openRepository().getHandle());
            RenamePathWalker.addPaths(matcher, subRepository);
            matcher.addTargetPath(headCommit);
            if (matcher.isRenameFound(canceled)) {
                return true;
            }
        }

        // The reset proceeds only if the dialog built through BlockingLoader succeeds; otherwise
        // the caller returns null without updating.
        return BlockingLoader.succeeds(() -> new OptionDialog("sgSubmoduleResetHeadNotAccessibleAnymore", SubmoduleTexts.resetSubmoduleTitle(), "Do you want to perform the reset even though you will loose access to the current HEAD commit?", "The submodule HEAD is not reachable from any ref. After resetting, it will be hard to access this commit.", "Reset", true, this.parentContext));
    }
}
