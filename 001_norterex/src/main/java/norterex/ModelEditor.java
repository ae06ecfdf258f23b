package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builder of the immutable working tree model (RefSelector). A scan starts one with create and
 * fills it from the walk over its tree; edit starts one from an existing model to change its
 * submodule states or completeness. build stamps the result with the given refresh ids.
 */
public final class ModelEditor {
    private final ModelId id;
    private final @Nullable MutableRevisionInfo info;
    private final @Nullable RepoIndex index;
    private final ScanSettings config;
    private final List<RevisionFileEntry> entries;
    private final Map<FsPath, StatusEntry> pathMap;
    private @Nullable Map<FsPath, RevisionNode> submodules;
    private boolean complete;
    private final @Nullable GitException error;
    /**
     * Model whose entries seed the tree of an incremental scan; null for a full scan and for an
     * edit, whose entries are copied directly.
     */
    private final @Nullable RefSelector source;
    private @Nullable DirTree tree;

    /**
     * Starts a model for a scan. The entries come from the walk over getTree, which holds the
     * entries of source (if any) for the scan to update. The load mode only decides how the log
     * shows the model; the model itself does not carry it.
     */
    @NotNull
    public static ModelEditor create(@NotNull MutableRevisionInfo info, @NotNull LoadMode loadMode,
                                     @NotNull ModelId id, @Nullable RepoIndex index,
                                     @NotNull ScanSettings config, @Nullable RefSelector source) {
        return new ModelEditor(id, info, index, config, new ArrayList<>(), new HashMap<>(),
                               source != null ? new LinkedHashMap<>(source.getSubmoduleMap()) : new LinkedHashMap<>(),
                               false, null, source);
    }

    /**
     * Starts a copy of model with all its entries, submodule states and completeness.
     */
    @NotNull
    public static ModelEditor edit(@NotNull RefSelector model) {
        return new ModelEditor(model.getId(), model.getInfo(), model.getIndex(), model.getConfig(),
                               new ArrayList<>(model.getEntries()), new HashMap<>(model.getPathMap()),
                               model.getSubmodules() != null ? new LinkedHashMap<>(model.getSubmoduleMap()) : null,
                               model.isComplete(), model.getError(), null);
    }

    private ModelEditor(@NotNull ModelId id,
                        @Nullable MutableRevisionInfo info,
                        @Nullable RepoIndex index,
                        @NotNull ScanSettings config,
                        @NotNull List<RevisionFileEntry> entries,
                        @NotNull Map<FsPath, StatusEntry> pathMap,
                        @Nullable Map<FsPath, RevisionNode> submodules,
                        boolean complete,
                        @Nullable GitException error,
                        @Nullable RefSelector source) {
        this.id = id;
        this.info = info;
        this.index = index;
        this.config = config;
        this.entries = entries;
        this.pathMap = pathMap;
        this.submodules = submodules;
        this.complete = complete;
        this.error = error;
        this.source = source;
    }

    /**
     * The tree the scan updates, created on first call. For an incremental scan it holds the
     * directory and file entries of the source model, committed, so that the update replaces only
     * the scanned ranges.
     */
    @NotNull
    public DirTree getTree() {
        if (this.tree == null) {
            DirTree newTree = new DirTree();
            if (this.source != null) {
                newTree.setUpdateBase(FsPath.ROOT);
                for (StatusEntry dir : this.source.getPathMap().values()) {
                    newTree.setPendingSubRoot(dir);
                }
                for (RevisionFileEntry file : this.source.getEntries()) {
                    newTree.addFile(file);
                }
                newTree.update(FsPath.ROOT, DirTreeUpdateFilter.ofRef(FsPath.ROOT, dir -> false), DirTreeListener.DEFAULT);
            }
            this.tree = newTree;
        }
        return this.tree;
    }

    /**
     * Adds a directory entry and the file entries directly inside it.
     */
    public void addEntries(@NotNull DirEntry dir, @NotNull List files) {
        this.pathMap.put(dir.getPath2(), (StatusEntry)dir);
        for (Object file : files) {
            this.entries.add((RevisionFileEntry)file);
        }
    }

    /**
     * A null state records the submodule with its state unknown.
     */
    public void setSubmoduleState(@NotNull FsPath path, @Nullable NodeState state) {
        if (this.submodules == null) {
            this.submodules = new LinkedHashMap<>();
        }
        this.submodules.put(path, new RevisionNode(path, Assertions.requireNotNull(this.info), state));
    }

    public boolean isComplete() {
        return this.complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @NotNull
    public RefSelector build(@NotNull VersionStamp refreshId, @NotNull VersionStamp submoduleRefreshId) {
        return new RefSelector(this.id, this.info, this.index, this.config, this.entries, this.pathMap,
                               this.submodules, this.complete, refreshId, submoduleRefreshId, this.error);
    }
}
