/*
 * Builds and queries a snapshot of the repository index merged with the HEAD tree. A build reads
 * HEAD's tree, then loads the index snapshot and the cached tree, reusing earlier IndexChanges
 * when the case setting matches. It merges the two into Options, checks the result, and stores it
 * with the head id, a hash and the index file's timestamp. isUpToDate uses those stored values to
 * judge staleness, and ensureFullIndex rebuilds in full-scan mode at the recorded commit. Queries
 * walk the entries through a fresh TreeFinder.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoIndex {
    private static final Logger2 LOG = Log.getLogger("norterex.index");
    /**
     * When expensive checks are enabled, TreeFinders are created in verbose mode.
     */
    private static final boolean verbose = DebugFlags.isExpensiveCheckEnabled();

    private final IndexChanges walkState;
    private final @Nullable Sha1Digest headCommit;
    private final @Nullable Sha1Digest workTreeId;
    private final @Nullable Sha1Digest fileHash;
    private final @Nullable Long fileTime;
    private final boolean fullIndex;

    public static RepoIndex create( @NotNull GitRepository repository
            , @NotNull Defaults defaults
    ) {
        return create(repository, defaults, null);
    }

    public static RepoIndex create( @NotNull GitRepository repository
            , @NotNull Defaults defaults
            , @Nullable IndexChanges states
    ) {
        Path worktree = repository.getWorkTreeOrGitDir();
        // The timing only feeds the debug log.
        long start = System.currentTimeMillis();
        LOG.debug("Starting index walk for "+worktree);
        Sha1Digest head = repository.resolveHead();
        RepoIndex ret = createAt(repository, head, defaults, states);
        long end = System.currentTimeMillis();
        LOG.debug("Index walk for "+worktree+" finished ("+(end-start)+"ms)");
        return ret;
    }

    public static RepoIndex createAt(@NotNull GitRepository repository, @Nullable Sha1Digest head, @NotNull Defaults defaults, @Nullable IndexChanges states) {
        return build(repository, head, false, defaults, states);
    }

    /**
     * Returns the same object when it is already full. Otherwise it rebuilds without earlier
     * states, at the commit this index was built for rather than the current HEAD.
     */
    public static RepoIndex ensureFullIndex(@NotNull RepoIndex index, @NotNull GitRepository repository, @NotNull Defaults defaults) {
        if (index.fullIndex)
            return index;
        LOG.info("Ensuring full index for '"+repository.getWorkTreeOrGitDir()+"'");
        return build(repository, index.headCommit, true, defaults, null);
    }

    public static boolean isUpToDate(@NotNull RepoIndex index, @NotNull GitRepository repo) {
        Path indexPath = repo.getIndexFile();
        Sha1Digest fileChecksum = DirCacheParser.readChecksum(indexPath);
        // The index is stale once HEAD has moved
        if (!Objects.equals(repo.getHeadId(), index.workTreeId))
            return false;
        // When the checksum is readable it alone decides; the timestamp is only a fallback, and
        // with neither available the index counts as stale.
        if (fileChecksum != null)
            return Objects.equals(fileChecksum, index.fileHash);

        LOG.warn("Index '" + indexPath + "' has null hash, resorting to timestamp.");
        Long filetime = lastModified(indexPath);
        if (filetime != null)
            return Objects.equals(filetime, index.fileTime);

        LOG.warn("Index '" + indexPath + "' has null time.");
        return false;
    }

    /**
     * Modification time in milliseconds, or null when it cannot be read.
     */
    private static @Nullable Long lastModified(@NotNull Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch ( IOException e ) {
            // ignore the error
        }
        return null;
    }

    public static @Nullable ConflictType conflictTypeOf(@NotNull IndexWorktreeStatusEntry status) {
        return conflictTypeOf(IndexEntryView.parentOf(status.getIndexEntry()));
    }

    /**
     * Maps which of the three parent slots are filled to a conflict kind. Example: slotB and slotD
     * set with slotC empty gives DELETED_BY_US, and no slot set gives null.
     */
    public static @Nullable ConflictType conflictTypeOf(@Nullable ParentSlots parents) {
        if (parents == null)
            return null;
        boolean bf = parents.slotB != null;
        boolean them = parents.slotC != null;
        boolean us = parents.slotD != null;
        if (bf) {
            if (them) {
                if (us) {
                    return ConflictType.BOTH_MODIFIED;
                } else {
                    return ConflictType.DELETED_BY_THEM;
                }
            } else if (us) {
                return ConflictType.DELETED_BY_US;
            } else {
                return ConflictType.BOTH_DELETED;
            }
        } else if (them) {
            if (us) {
                return ConflictType.BOTH_ADDED;
            } else {
                return ConflictType.ADDED_BY_US;
            }
        } else if (us) {
            return ConflictType.ADDED_BY_THEM;
        } else {
            return null;
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the reads below propagate without a
     * throws clause.
     */
    @SneakyThrows
    private static RepoIndex build( @NotNull GitRepository repository
            , @Nullable Sha1Digest head
            , boolean fullIndex
            , @NotNull Defaults defaults
            , @Nullable IndexChanges states
    ) {
        Sha1Digest tree;
        // Without a HEAD commit the tree side is null; a HEAD id whose commit cannot be read
        // raises GitException.
        if (head != null) {
            CommitData commit = repository.tryReadCommit(head);
            if (commit == null)
                throw new GitException("HEAD points to invalid commit '" + head + "'.");
            tree = commit.getTree();
        } else {
            tree = null;
        }
        Path indexPath = repository.getIndexFile();
        Long filetime = lastModified(indexPath);
        // The core.ignorecase setting, false by default, is held in skipWorktree. Cached states
        // recorded under the other setting are discarded so everything is reread.
        boolean skipWorktree = Repository6.getConfigBoolean(repository, "core", "ignorecase", false);
        if (states != null && skipWorktree != states.isSkipWorktree())
            states = null;

        IndexSnapshot index = IndexSnapshot.build(indexPath, states != null ? states.getIndex() : null, defaults);
        CachedTree treeState = CachedTree.load(head, tree, repository, states != null ? states.getCachedTree() : null, false, defaults);
        // This root entry hash is stored as fileHash, which isUpToDate later compares with the
        // index file checksum.
        Sha1Digest oldIndexTreeHash = index.getRootEntry();
        // Without usable states the merge starts from Options.DEFAULT, so every entry is created.
        Options nodes = Options.create(index, treeState, states != null ? states.getRepository() : Options.DEFAULT, skipWorktree, fullIndex);

        verifyTree(nodes.findTree(FsPath.ROOT), false);

        IndexChanges resultState = new IndexChanges(
                index,
                treeState,
                nodes,
                skipWorktree,
                index != (states != null ? states.getIndex() : null),
                treeState != (states != null ? states.getCachedTree() : null)
        );
        // workTreeId stores the repository's current head id for later comparison in isUpToDate.
        return new RepoIndex(resultState, head, repository.getHeadId(), oldIndexTreeHash, filetime, fullIndex);
    }

    /**
     * Asserts that a valid directory entry has no valid directory entry beneath it, and that a
     * file entry visited under a valid ancestor is valid whenever it has an index side.
     */
    private static void verifyTree(@Nullable IndexTree node, boolean parentValid) {
        if (node == null)
            return;
        IndexEntryView info = node.getInfo();
        boolean valid = info != null && info.isValid();
        if (parentValid)
            Assertions.assertTrue(!valid);
        boolean subtreeValid = parentValid | valid;
        node.visit((changes, pair) -> {
            if (changes != null) {
                IndexEntryView newEntry = changes.getIndexEntry();
                Assertions.assertTrue(!subtreeValid || newEntry == null || newEntry.isValid());
            }
            if (pair != null)
                verifyTree(pair, subtreeValid);
            return false;
        });
    }

    private RepoIndex( @NotNull IndexChanges walkState
            , @Nullable Sha1Digest headCommit
            , @Nullable Sha1Digest workTreeId
            , @Nullable Sha1Digest fileHash
            , @Nullable Long fileTime
            , boolean fullIndex
    ) {
        this.walkState = walkState;
        this.headCommit = headCommit;
        this.workTreeId = workTreeId;
        this.fileHash = fileHash;
        this.fileTime = fileTime;
        this.fullIndex = fullIndex;
    }

    public @Nullable Sha1Digest getHeadCommit() {
        return headCommit;
    }

    public @NotNull IndexChanges getWalkState() {
        return walkState;
    }

    public TreeFinder newTreeFinder( boolean direct
    ) {
        return new TreeFinder(walkState.getRepository(), verbose, direct);
    }

    /**
     * Walks every entry without stopping early and reports whether any status differs from
     * unchanged.
     */
    public boolean hasChanges() {
        BooleanFlag seen = new BooleanFlag(false);
        forEachEntry((Consumer<IndexWorktreeStatusEntry>) changes -> {
            if (changes.getStatus() != ChangeStatus.unchanged)
                seen.setValue(true);
        });
        return seen.getValue();
    }

    /**
     * Reports whether any entry's index side has a parent for which IndexEntryView.isComplete
     * holds.
     */
    public boolean hasIncompleteEntries() {
        BooleanFlag seen = new BooleanFlag(false);
        forEachEntry((Consumer<IndexWorktreeStatusEntry>) changes -> {
            IndexEntryView entry = changes.getIndexEntry();
            if (entry != null && IndexEntryView.isComplete(entry.getParent()))
                seen.setValue(true);
        });
        return seen.getValue();
    }

    public void forEachEntry(Consumer consumer) {
        newTreeFinder(false).forEachEntry(consumer);
    }

    public boolean isIndexReread() {
        return walkState.isSkipWorktree();
    }

    public @Nullable Sha1Digest getFileHash() {
        return fileHash;
    }

    /**
     * Example: "3 entries created, 1 dir-nodes for existing directories created, 0 dir-nodes for
     * new directories created, index not reread, tree read in 12ms". The index part follows
     * isSparse and the tree part follows isFastPath.
     */
    public String describeWalk() {
        Context stats = walkState.getRepository().getContext();
        StringBuilder ret = new StringBuilder();
        ret.append(stats.getCreatedEntries());
        ret.append(" entries created, ");
        ret.append(stats.getExistingDirNodes());
        ret.append(" dir-nodes for existing directories created, ");
        ret.append(stats.getNewDirNodes());
        ret.append(" dir-nodes for new directories created");
        if (walkState.isSparse()) {
            ret.append(", index read in ");
            ret.append(walkState.getIndex().getStats().getDurationMillis());
            ret.append("ms");
        } else {
            ret.append(", index not reread");
        }
        if (walkState.isFastPath()) {
            ret.append(", tree read in ");
            ret.append(walkState.getCachedTree().getLoadStats().getElapsedMillis());
            ret.append("ms");
        } else {
            ret.append(", tree not reread");
        }
        return ret.toString();
    }
}
