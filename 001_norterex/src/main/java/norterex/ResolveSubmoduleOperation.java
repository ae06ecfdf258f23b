/*
 * Resolves one conflicted submodule path. It can check out, inside the submodule, the commit
 * recorded at a chosen conflict stage, and can then stage the path. The target is wrapped as a
 * one-element list for ListOperation. A null stage skips the checkout and only stages and reports.
 * Before checking out, it can ask the user when the submodule's current commit matches neither
 * side, and it fails when the submodule worktree is not clean.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResolveSubmoduleOperation extends ListOperation {
    private static final Logger2 LOGGER = Log.getLogger("norterex.resolve.submodule");

    private final ConflictStage targetStage;
    private final boolean addToIndex;
    private final boolean confirmOverwrite;
    @NotNull
    private final ShellScope owner;

    /**
     * A null targetStage keeps the current pointer; confirmOverwrite enables the overwrite
     * question in executeForFiles.
     */
    public ResolveSubmoduleOperation(@NotNull TaskContext target, @Nullable ConflictStage targetStage, boolean addToIndex, boolean confirmOverwrite, @NotNull ShellScope owner) {
        super(Collections.singleton(target));
        this.targetStage = targetStage;
        this.addToIndex = addToIndex;
        this.confirmOverwrite = confirmOverwrite;
        this.owner = owner;
    }

    @Override
    @Nullable
    protected EdtTask executeForFiles(List list, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag flag) throws GitException {
        LOGGER.debug("Resolve " + list + " (targetStage=" + this.targetStage + ")");
        OutputListener listener = output.getMonitor();
        boolean ok;
        if (this.targetStage != null) {
            // A stage checkout applies only to the single target passed to the constructor.
            Assertions.assertTrue(list.size() == 1);
            FsPath first = (FsPath) list.getFirst();
            // Reads the submodule commit id stored for the path at the chosen stage. Null means
            // none can be determined, and the operation fails.
            Sha1Digest commitId = client.createCatFilter((Integer) null).getBlob(first, this.targetStage);
            if (commitId == null) {
                throw new GitException("Can't determine '" + this.targetStage.getLabel() + "' commit for " + first);
            }

            Repository6 repo = client.openRepository();
            ConfigContext options = repo.getFileSystem();
            Path path = client.getRepository().toPath(first);
            if (this.confirmOverwrite) {
                // A missing index entry also leads to the question, because the current pointer
                // then cannot be matched to either side.
                IndexEntryView s = IndexWorktreeStatusEntry.entryOf(RepoIndex.create(repo.getHandle(), Defaults.NO_OP).newTreeFinder(false).lookup(first));
                // Ask only if the current pointer matches neither the "ours" nor the "theirs" submodule commit
                if (s == null || !isSubmoduleAt(path, IndexEntryView.resolve(s, ConflictStage.OURS), options) && !isSubmoduleAt(path, IndexEntryView.resolve(s, ConflictStage.THEIRS), options)) {
                    ok = MessageDialogs.askQuestion("sgResolveManuallyModified"
                            , ConflictTexts.resolveTitle()
                            , "Do you want to overwrite the current submodule pointer?"
                            , "The current submodule pointer will be lost when continuing."
                            , "Overwrite", true
                            , this.owner);
                    if (!ok) {
                        // Declining ends the operation before any checkout, staging or change
                        // notification.
                        return null;
                    }
                }
            }

            // A separate client rooted at the submodule directory runs the clean check and the
            // checkout, and is closed afterwards.
            try (RepositoryClient client1 = client.getFactory().createClientEnvironment(new FilePath(path))) {
                ok = client1.createWorkTreeCommand().isCleanWith(false, DirtyScope.NONE);
                if (!ok) {
                    throw new GitException("Submodule '" + first + "' is not entirely clean");
                }

                client1.createGitCheckoutCommand().checkout(new DigestLabel(commitId), null, false, false, false, listener, progress);
            }
        }
        // Runs both after a stage checkout and for a null stage.
        if (this.addToIndex) {
            client.createAddCommand().addFiles(list, false, listener, progress);
        }

        // Tells the tracker about the resolved paths whether or not anything was staged.
        tracker.notifyPaths(list, ChangeType.EMPTY, false);
        return null;
    }

    /**
     * True when the index entry is a gitlink whose id equals the id the worktree scanner finds at
     * path.
     */
    private static boolean isSubmoduleAt(@NotNull Path path, @Nullable CacheEntryInfo entry, @NotNull ConfigContext config) {
        return entry != null && entry.getMode() == GitFileMode.GITLINK && WorkTreeStatusScanner.isTreeIdEqual(path, entry.getKey(), config);
    }
}
