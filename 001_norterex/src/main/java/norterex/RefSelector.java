package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Working tree model ("WT Model") of one repository: the status entries of its files, the
 * directory entries they belong to and the known states of its submodules, stamped with the
 * refresh ids it was built for. Instances are immutable; a refresh builds a new model through
 * ModelEditor.
 */
public final class RefSelector {
    private final ModelId id;
    /**
     * Null for a model that was never built from a scan.
     */
    private final @Nullable MutableRevisionInfo info;
    private final @Nullable RepoIndex index;
    private final ScanSettings config;
    private final List<RevisionFileEntry> entries;
    private final Map<FsPath, RevisionFileEntry> entriesByPath;
    private final Map<FsPath, StatusEntry> pathMap;
    /**
     * Null while no submodule data is present.
     */
    private final @Nullable Map<FsPath, RevisionNode> submodules;
    private final boolean complete;
    private final VersionStamp refreshId;
    private final VersionStamp submoduleRefreshId;
    private final @Nullable GitException error;

    private final int conflictCount;
    private final int stagedCount;
    private final int changedCount;
    private final int changedFileCount;
    private final int addedCount;
    private final int removedCount;
    private final int submoduleCount;

    /**
     * Initial model of a repository that has not been scanned yet; its refresh ids are the lowest,
     * so the first refresh rebuilds it.
     */
    @NotNull
    public static RefSelector create(@NotNull ModelId id, @Nullable MutableRevisionInfo info) {
        return new RefSelector(id, info, null, ScanSettings.DEFAULT, Collections.emptyList(), Collections.emptyMap(),
                               info != null ? Collections.emptyMap() : null, false, VersionStamp.ZERO, VersionStamp.ZERO, null);
    }

    /**
     * Empty, finished model carrying the failure of the load, if any.
     */
    @NotNull
    public static RefSelector of(@NotNull ModelId id, @Nullable GitException error) {
        return new RefSelector(id, null, null, ScanSettings.DEFAULT, Collections.emptyList(), Collections.emptyMap(),
                               null, true, VersionStamp.ZERO, VersionStamp.ZERO, error);
    }

    @NotNull
    public static String describe(@Nullable RefSelector model) {
        if (model == null) {
            return "<null>";
        }
        return DebugFlags.identityTag(model) + " [refreshId=" + model.refreshId +
               ";submoduleRefreshId=" + model.submoduleRefreshId +
               ";complete=" + model.complete +
               ";files=" + model.entries.size() +
               ";directories=" + model.pathMap.size() +
               ";submodules=" + (model.submodules != null ? String.valueOf(model.submodules.size()) : "<none>") +
               (model.error != null ? ";error=" + model.error.getMessage() : "") + "]";
    }

    /**
     * Every file entry must sit in a known directory and every submodule state must be stored
     * under the path of its node.
     */
    public static void checkConsistency(@NotNull RefSelector model) {
        for (RevisionFileEntry entry : model.entries) {
            FsPath directory = entry.getPath().getParent();
            Assertions.assertTrue(directory == null || model.pathMap.containsKey(directory),
                                  () -> "No directory entry for " + entry.getPath() + " in " + describe(model));
        }
        for (Map.Entry<FsPath, RevisionNode> submodule : model.getSubmoduleMap().entrySet()) {
            Assertions.assertTrue(submodule.getKey().equals(submodule.getValue().getPath()),
                                  () -> "Submodule " + submodule.getKey() + " stored as " + submodule.getValue().getPath() + " in " + describe(model));
        }
    }

    /**
     * True when the working tree, the index or a submodule of the model holds local changes.
     */
    public static boolean isModified(@NotNull RefSelector model) {
        return model.hasLocalChanges();
    }

    RefSelector(@NotNull ModelId id,
                @Nullable MutableRevisionInfo info,
                @Nullable RepoIndex index,
                @NotNull ScanSettings config,
                @NotNull List<RevisionFileEntry> entries,
                @NotNull Map<FsPath, StatusEntry> pathMap,
                @Nullable Map<FsPath, RevisionNode> submodules,
                boolean complete,
                @NotNull VersionStamp refreshId,
                @NotNull VersionStamp submoduleRefreshId,
                @Nullable GitException error) {
        this.id = id;
        this.info = info;
        this.index = index;
        this.config = config;
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
        this.pathMap = Collections.unmodifiableMap(new HashMap<>(pathMap));
        this.submodules = submodules != null ? Collections.unmodifiableMap(new LinkedHashMap<>(submodules)) : null;
        this.complete = complete;
        this.refreshId = refreshId;
        this.submoduleRefreshId = submoduleRefreshId;
        this.error = error;

        Map<FsPath, RevisionFileEntry> byPath = new HashMap<>();
        int conflicts = 0;
        int staged = 0;
        int changed = 0;
        int changedFiles = 0;
        int added = 0;
        int removed = 0;
        for (RevisionFileEntry entry : this.entries) {
            byPath.put(entry.getPath(), entry);
            IndexStatus indexStatus = entry.getKeyRef();
            WorkTreeFileStatus workTreeStatus = entry.getNameRef();
            boolean conflicted = indexStatus == IndexStatus.CONFLICTED;
            boolean indexChanged = !conflicted && IndexStatus.isChanged(indexStatus);
            boolean workTreeChanged = workTreeStatus != WorkTreeFileStatus.IGNORED && WorkTreeFileStatus.isChanged(workTreeStatus);
            if (conflicted) {
                conflicts++;
            }
            if (indexChanged) {
                staged++;
                if (indexStatus == IndexStatus.REMOVED) {
                    removed++;
                }
                else {
                    added++;
                }
            }
            if (workTreeChanged) {
                changed++;
            }
            if (conflicted || indexChanged || workTreeChanged) {
                changedFiles++;
            }
        }
        int modifiedSubmodules = 0;
        if (this.submodules != null) {
            for (RevisionNode node : this.submodules.values()) {
                NodeState state = node.getState();
                if (state != null && state.isModified()) {
                    modifiedSubmodules++;
                }
            }
        }
        this.entriesByPath = byPath;
        this.conflictCount = conflicts;
        this.stagedCount = staged;
        this.changedCount = changed;
        this.changedFileCount = changedFiles;
        this.addedCount = added;
        this.removedCount = removed;
        this.submoduleCount = modifiedSubmodules;
    }

    @NotNull
    public ModelId getId() {
        return this.id;
    }

    /**
     * The root path of the repository the model belongs to.
     */
    @NotNull
    public Path getRepositoryId() {
        return this.id.getSourcePath();
    }

    @NotNull
    public String getLabel() {
        return this.id.toString();
    }

    public MutableRevisionInfo getInfo() {
        return this.info;
    }

    @Nullable
    public RepositoryInfo getRepository() {
        return this.info != null ? this.info.getRepositoryInfo() : null;
    }

    @Nullable
    public Sha1Digest getHeadId() {
        return this.info != null ? this.info.getRepositoryInfo().getHeadId() : null;
    }

    /**
     * Null while the index has not been evaluated.
     */
    @Nullable
    public RepoIndex getIndex() {
        return this.index;
    }

    @NotNull
    public ScanSettings getConfig() {
        return this.config;
    }

    @NotNull
    public RepoPaths getRoot() {
        return this.id.getSource();
    }

    /**
     * Null for a model that was never built from a scan.
     */
    @Nullable
    public Path getRootDirectory() {
        return this.info != null ? this.info.getRepositoryInfo().getRootPath() : null;
    }

    /**
     * The file entries of the working tree, unchanged files included.
     */
    @NotNull
    public List<RevisionFileEntry> getEntries() {
        return this.entries;
    }

    /**
     * The directory entries, by directory path.
     */
    @NotNull
    public Map<FsPath, StatusEntry> getPathMap() {
        return this.pathMap;
    }

    @Nullable
    public StatusEntry getRootEntry() {
        return this.pathMap.get(FsPath.ROOT);
    }

    @Nullable
    public RevisionFileEntry findEntry(@NotNull FsPath path) {
        return this.entriesByPath.get(path);
    }

    @NotNull
    public Map<FsPath, RevisionNode> getSubmoduleMap() {
        return this.submodules != null ? this.submodules : Collections.emptyMap();
    }

    @Nullable
    public RevisionNode getSubmodule(@NotNull FsPath path) {
        return getSubmoduleMap().get(path);
    }

    /**
     * Null while no submodule data is present.
     */
    @Nullable
    public Collection<RevisionNode> getSubmodules() {
        return this.submodules != null ? this.submodules.values() : null;
    }

    @NotNull
    public Set<RevisionNode> getNodes() {
        return new HashSet<>(getSubmoduleMap().values());
    }

    public boolean isComplete() {
        return this.complete;
    }

    @NotNull
    public VersionStamp getRefreshId() {
        return this.refreshId;
    }

    @NotNull
    public VersionStamp getSubmoduleRefreshId() {
        return this.submoduleRefreshId;
    }

    @Nullable
    public GitException getError() {
        return this.error;
    }

    /**
     * True for a model that holds no scan data yet.
     */
    public boolean isEmpty() {
        return this.info == null;
    }

    public boolean hasLocalChanges() {
        return this.changedFileCount > 0 || this.submoduleCount > 0;
    }

    public boolean hasConflicts() {
        return this.conflictCount > 0;
    }

    public int getConflictCount() {
        return this.conflictCount;
    }

    /**
     * Files whose index state differs from HEAD; conflicts are not counted.
     */
    public int getStagedCount() {
        return this.stagedCount;
    }

    /**
     * Files whose working tree state differs from the index, untracked files included.
     */
    public int getChangedCount() {
        return this.changedCount;
    }

    /**
     * Files with any change: conflicted, staged or changed in the working tree.
     */
    public int getChangedFileCount() {
        return this.changedFileCount;
    }

    /**
     * Staged files other than removals.
     */
    public int getAddedCount() {
        return this.addedCount;
    }

    /**
     * Files staged for removal.
     */
    public int getRemovedCount() {
        return this.removedCount;
    }

    /**
     * Submodules with local modifications.
     */
    public int getSubmoduleCount() {
        return this.submoduleCount;
    }

    /**
     * The LFS states of the files that are worth reporting.
     */
    @NotNull
    public Set<FailureHandling> getLfsStates() {
        Set<FailureHandling> states = new HashSet<>();
        for (RevisionFileEntry entry : this.entries) {
            FailureHandling state = entry.getLockOutcome().getState();
            if (state != null && state.severity != ReportSeverity.none) {
                states.add(state);
            }
        }
        return states;
    }

    /**
     * The root entry of this model: directly changed when files changed, indirectly when only
     * submodules did.
     */
    @Nullable
    public WorkingFileEntry getWorkingFile() {
        if (this.info == null) {
            return null;
        }
        Reachability workTree = this.changedCount > 0 ? Reachability.DIRECT
                                : (this.submoduleCount > 0 ? Reachability.INDIRECT : Reachability.NONE);
        Reachability indexState = this.stagedCount > 0 || this.conflictCount > 0 ? Reachability.DIRECT : Reachability.NONE;
        return new WorkingFileEntry(this.id, this.info, workTree, indexState);
    }
}
