/*
 * Takes one status snapshot of a repository's index against its working tree and answers questions
 * about it. Construction builds a WorkTreeStatusScanner over the repository's index, handle and
 * file system and keeps only its snapshot, so later calls report the state at construction time.
 * collectEntries walks the whole snapshot for hasChanges and getEntries, while getEntry looks up
 * one path through its parent folder. Both routes turn raw tree entries into IndexStatusEntry
 * values through toIndexStatusEntry.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusScanner {
    private final TreeFinder statusTree;
    /**
     * Created empty: ignoreRules is passed to every folder walk, and submoduleRules to every file
     * lookup.
     */
    private final LookupResult ignoreRules;
    private final ResultList submoduleRules;

    /**
     * Only delegates to the constructor, so the same GitException can arise.
     */
    public static StatusScanner create(@NotNull final Repository6 repo) throws GitException {
        if (repo == null) { throwNullArgument(0); }
        StatusScanner statusScanner = new StatusScanner(repo);
        return statusScanner;
    }

    private StatusScanner(@NotNull final Repository6 repo) throws GitException {
        if (repo == null) { throwNullArgument(1); }
        ignoreRules = new LookupResult();
        submoduleRules = new ResultList();
        GitRepository gitRepository = repo.getHandle();
        // A bare repository has no working tree to compare against, so it is rejected before any
        // scan.
        if (gitRepository.isBare()) {
            throw new GitException("Can't scan Index of bare repository");
        }
        WorkTreeStatusScanner scanner = WorkTreeStatusScanner.create(Assertions.requireNotNull(repo.getIndex()),
                                                                     gitRepository,
                                                                     repo.getFileSystem(),
                                                                     TimestampPrecision.CONFIGURED);
        this.statusTree = scanner.getSnapshot();

    }

    /**
     * Builds the full entry list before testing, so the cost is a full walk even when the first
     * entry has changed. Returns true at the first entry whose index status is not UNCHANGED.
     */
    public boolean hasChanges() {
        List entries = collectEntries(this.statusTree);
        for (IndexStatusEntry entry : (List<IndexStatusEntry>) entries) {
            if (entry != null) {
                IndexNode entryIndexStatus = entry.getIndexStatus();
                if (entryIndexStatus.getType() != IndexStatus.UNCHANGED) {
                    return true;
                }
            }
        }
        return false;
    }

    public Collection getEntries() {
        // A null snapshot gives an empty list here; hasChanges and getEntry have no such check.
        if (this.statusTree == null) {
            return Collections.emptyList();
        }
        return collectEntries(this.statusTree);
    }

    @Nullable
    public IndexStatusEntry getEntry(FsPath path) {
        return lookupEntry(path, this.statusTree);
    }

    @Nullable
    private IndexStatusEntry lookupEntry(final FsPath path,
                                         final TreeFinder tree) {
        // The parent folder is found first, so a path whose folder is not in the snapshot returns
        // null without a file search.
        IndexTree folder = tree.walkPath(path.requireParent(), ignoreRules);
        if (folder == null) {
            return null;
        }
        StatusFileNode fileEntry3 = tree.find(folder, path, this.submoduleRules);
        if (fileEntry3 == null) {
            return null;
        }
        return toIndexStatusEntry(fileEntry3);
    }

    private static List collectEntries(TreeFinder tree) {
        final List entries = new ArrayList();
        tree.forEachEntry((Consumer<IndexWorktreeStatusEntry>) entry -> {
            IndexEntryView fileEntry = entry.getIndexEntry();
            WorktreeEntry fileInfo = entry.getWorkingTreeEntry();
            // neither an indexed object nor a working tree entry
            if ((fileEntry == null || fileEntry.getKey() == null) && fileInfo == null) {
                return;
            }
            // Index entries reporting isValid are also left out, so the list holds only entries
            // that pass both checks.
            if (fileEntry != null && fileEntry.isValid()) {
                return;
            }
            IndexStatusEntry statusEntry = toIndexStatusEntry(entry);
            entries.add(statusEntry);
        });
        return entries;
    }

    @NotNull
    private static IndexStatusEntry toIndexStatusEntry(final IndexWorktreeStatusEntry entry) {
        IndexEntryView fileEntry = entry.getIndexEntry();
        WorktreeEntry fileInfo = entry.getWorkingTreeEntry();
        FsPath path1 = entry.getFileInfo();
        // A path with no index entry gets a null id and mode, false flags, time 0 and stage 0.
        Sha1Digest oid = fileEntry != null ? fileEntry.getKey() : null;
        GitFileMode mode = fileEntry != null ? fileEntry.getMode() : null;
        boolean submodule = entry.getType() == ItemKind.submodule;
        boolean assumeValid = fileEntry != null ? fileEntry.isAssumeValid() : false;
        boolean intentToAdd = fileEntry != null ? fileEntry.isIntentToAdd() : false;
        long fixupTime = fileEntry != null ? fileEntry.getModifiedTimeMillis() : 0L;
        int stage = fileEntry != null ? fileEntry.getStage() : 0;
        ParentSlots parent1 = fileEntry != null ? fileEntry.getParent() : null;
        // The new id is computed only when a working tree entry exists, and pickCommonId also
        // receives the index id, which may be null.
        Sha1Digest o_new = fileInfo != null ? ObjectIds.pickCommonId(oid, fileInfo.getEntry()) : null;
        GitFileMode mode_new = fileInfo != null ? fileInfo.getType() : null;

        IndexStatus type = Assertions.requireNotNull(WorkTreeStatusScanner.getEntryStatus(entry));
        // The index mode is used when the index has an object id; otherwise the working tree mode
        // is used, so a path known only to the working tree reports its file system mode.
        GitFileMode mode_full = oid != null ? mode : mode_new;
        IndexNode indexStatus = new IndexNode(type,
                                              oid,
                                              o_new,
                                              mode_full,
                                              RepoIndex.conflictTypeOf(parent1),
                                              assumeValid,
                                              intentToAdd,
                                              fixupTime,
                                              stage);
        IndexStatusEntry statusEntry = new IndexStatusEntry(path1, indexStatus, submodule);
        return statusEntry;
    }

    private static void throwNullArgument(final int n) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
}
