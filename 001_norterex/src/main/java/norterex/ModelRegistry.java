/*
 * Tracks the LogModel holders of one model tree, keyed by FsPath, along with which id is current
 * and a shared RepositoryInfo. Every change to the map happens under one lock. Listener lists are
 * copied inside that lock and notified after it is released. Holders that leave the map get
 * updateGraph with the disposer before listeners hear onHolderRemoved. pruneFor, called from a
 * holder after a model update, trims holders that the new model's nodes no longer cover and
 * records the root snapshot.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelRegistry {
    private static final Logger2 LOG = Log.getLogger("norterex.log.model");

    private final Object lock = new Object();
    private final List<RegistryListener> listeners = new ArrayList<>();
    private final Map<FsPath, LogModel> holders = new HashMap<>();
    private final Path path;
    private final ModelId root;
    private final LogRootSettingsProvider disposer;
    private final RepoLockProvider cache = new RepoLockProvider();
    private WorkingFileEntry snapshot;
    private ModelId current;
    @Nullable
    RepositoryInfo sharedState;

    public ModelRegistry(@NotNull ModelId model, @NotNull LogRootSettingsProvider disposer) {
        // walk up to the outermost model id
        ModelId todo = model;
        // Climbs parents to find the outermost id. For c under b under a, root becomes a, while
        // path and current come from c.
        while (true) {
            ModelId parent = todo.getParent();
            if (parent == null) {
                this.path = model.getPath();
                this.current = model;
                this.root = todo;
                this.disposer = disposer;
                return;
            } else {
                todo = parent;
            }
        }
    }

    @NotNull
    public Path getPath() {
        Path result = this.path;
        return result;
    }

    @NotNull
    public ModelId getRoot() {
        ModelId result = this.root;
        return result;
    }

    @NotNull
    public ModelId getCurrent() {
        synchronized (this.lock) {
            ModelId result = this.current;
            return result;
        }
    }

    @Nullable
    public LogModel getCurrentHolder() {
        synchronized (this.lock) {
            // Null when no holder sits under the current key, for example after clear or
            // removeMatching.
            return this.current != null ? this.holders.get(this.current.getKey()) : null;
        }
    }

    @Nullable
    public LogModel getHolder(@NotNull ModelId model) {
        // Ids from another tree are rejected, because keys are only unique within one path.
        Assertions.assertTrue(model.getPath().equals(this.path));
        synchronized (this.lock) {
            return this.holders.get(model.getKey());
        }
    }

    @Nullable
    public LogModel findHolder(@NotNull Path path) {
        synchronized (this.lock) {
            // Linear scan over an unordered map; if several holders share a root path, any one of
            // them may be returned.
            for (LogModel holder : this.holders.values()) {
                if (holder.getRootDir().getRootPath().equals(path)) {
                    return holder;
                }
            }

            return null;
        }
    }

    @NotNull
    public Set<FsPath> getKeys() {
        Set<FsPath> result;

        synchronized (this.lock) {
            // Returns a copy, so callers can iterate without the lock while the registry changes.
            result = new HashSet<>(this.holders.keySet());
        }

        return result;
    }

    @NotNull
    public Set<LogModel> getHolders() {
        Set<LogModel> result;

        synchronized (this.lock) {
            result = new HashSet<>(this.holders.values());
        }

        return result;
    }

    public void activate(@NotNull LogModel model) {
        ModelId modelSpec = model.getRepository();
        Assertions.assertTrue(modelSpec.getPath().equals(this.path));

        LogModel replaced;
        List<RegistryListener> notifiees;
        synchronized (this.lock) {
            ModelId was = this.current;
            if (!Objects.equals(was, modelSpec)) {
                LOG.info("Activating model " + modelSpec.getSourcePath());
            }

            // Registering under a key replaces whatever holder was there and makes this id
            // current.
            replaced = this.holders.put(modelSpec.getKey(), model);
            this.current = modelSpec;
            notifiees = new ArrayList<>(this.listeners);
        }

        // Re-activating the same instance skips disposal and removal, but it still fires activated
        // and changed.
        if (replaced != null && replaced != model) {
            replaced.updateGraph(this.disposer);

            for (RegistryListener notifiee : notifiees) {
                notifiee.onHolderRemoved(replaced, this);
            }
        }

        // Added fires whenever the stored holder differs from the one passed in, including a first
        // registration.
        if (replaced == null || replaced != model) {
            for (RegistryListener notifiee : notifiees) {
                notifiee.onHolderAdded(model, this);
            }
        }

        for (RegistryListener notifiee : notifiees) {
            notifiee.onHolderActivated(model, this);
        }

        for (RegistryListener notifiee : notifiees) {
            notifiee.onRegistryChanged(this);
        }
    }

    public void removeMatching(@NotNull ModelId model) {
        if (!model.getPath().equals(this.path)) {
            throw new BugException(model.getPath() + "\n" + this.path);
        }

        List<LogModel> removals = new ArrayList<>();
        List<RegistryListener> notifiees;

        synchronized (this.lock) {
            FsPath modelKey = model.getKey();

            // Takes every holder whose key is at or below the given key, in the order
            // sortHierarchically returns.
            for (FsPath key : (List<FsPath>) FsPathComparator.sortHierarchically(this.holders.keySet())) {
                if (modelKey.isUnderOrSame(key)) {
                    LogModel removal = this.holders.remove(key);
                    if (removal != null) {
                        removals.add(removal);
                    }
                }
            }

            notifiees = new ArrayList<>(this.listeners);
        }

        // With nothing removed, listeners are not told anything.
        if (removals.isEmpty()) {
            return;
        }

        for (LogModel removal : removals) {
            removal.updateGraph(this.disposer);

            for (RegistryListener notifiee : notifiees) {
                notifiee.onHolderRemoved(removal, this);
            }
        }

        for (RegistryListener notifiee : notifiees) {
            notifiee.onRegistryChanged(this);
        }
    }

    public void clear() {
        Collection<LogModel> removals;
        List<RegistryListener> notifiees;

        synchronized (this.lock) {
            removals = new ArrayList<>(this.holders.values());
            notifiees = new ArrayList<>(this.listeners);
            // current is left unchanged, so getCurrentHolder returns null until something is
            // activated again.
            this.holders.clear();
        }

        if (removals.isEmpty()) {
            return;
        }

        for (LogModel removal : removals) {
            removal.updateGraph(this.disposer);

            for (RegistryListener notifiee : notifiees) {
                notifiee.onHolderRemoved(removal, this);
            }
        }

        for (RegistryListener notifiee : notifiees) {
            notifiee.onRegistryChanged(this);
        }
    }

    @Nullable
    public WorkingFileEntry getSnapshot() {
        synchronized (this.lock) {
            // While shared state is set, a fresh entry for the root is built on every call;
            // otherwise the entry last stored by pruneFor for the root model is returned, which
            // may be null.
            return this.sharedState != null ? new WorkingFileEntry(this.root, new RegistryContext(this), Reachability.NONE, Reachability.NONE) : this.snapshot;
        }
    }

    public void addListener(@NotNull RegistryListener listener) {
        synchronized (this.lock) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(@NotNull RegistryListener listener) {
        synchronized (this.lock) {
            this.listeners.remove(listener);
        }
    }

    public boolean hasHolder(FsPath key) {
        synchronized (this.lock) {
            // True only for an exact key; holders above or below the key do not count.
            return this.holders.get(key) != null;
        }
    }

    // drops holders below the model's root that no longer belong to one of its nodes
    void pruneFor(LogModel model) {
        List<RegistryListener> notifiees;
        List<LogModel> removals = new ArrayList<>();

        // Keeps holders strictly below the root that sit at, or below, one of the model's node
        // paths. Example: root a, nodes a/x; holders a/x and a/x/y stay, a/z is removed.
        synchronized (this.lock) {
            RefSelector resolvedModel = model.getModel();
            FsPath rootFile = resolvedModel.getId().getKey();
            Set<FsPath> modelFiles = new HashSet<>();

            Set<RevisionNode> commitIds = resolvedModel.getNodes();
            for (RevisionNode objectId : commitIds) {
                FsPath modelFile = rootFile.append(objectId.getPath());
                modelFiles.add(modelFile);
            }

            Set<FsPath> registryFiles = new HashSet<>();
            Set<FsPath> holderFiles = this.holders.keySet();

            for (FsPath holderFile : holderFiles) {
                // Only keys strictly below the model's root are candidates, so the root holder
                // itself and unrelated branches are never pruned.
                if (rootFile.isStrictlyUnder(holderFile)) {
                    registryFiles.add(holderFile);
                }
            }

            for (FsPath modelFile1 : modelFiles) {
                // Removes the holder sitting exactly at a node path, then every holder below that
                // path.
                registryFiles.remove(modelFile1);

                // Iterates over a copy because the set shrinks inside the loop.
                for (FsPath modelFile2 : new HashSet<>(registryFiles)) {
                    if (modelFile1.isStrictlyUnder(modelFile2)) {
                        registryFiles.remove(modelFile2);
                    }
                }
            }

            for (FsPath registryFile : registryFiles) {
                LogModel removal = this.holders.remove(registryFile);
                if (removal != null) {
                    removals.add(removal);
                }
            }

            // Only pruning by the outermost model refreshes the snapshot that getSnapshot falls
            // back to.
            if (rootFile.isRoot()) {
                this.snapshot = resolvedModel.getWorkingFile();
            }

            notifiees = new ArrayList<>(this.listeners);
        }

        for (LogModel removal : removals) {
            removal.updateGraph(this.disposer);

            for (RegistryListener notifiee : notifiees) {
                notifiee.onHolderRemoved(removal, this);
            }
        }

        // Pruned fires even when nothing was removed, so listeners learn that the holder's model
        // changed.
        for (RegistryListener listener : notifiees) {
            listener.onHolderPruned(model, this);
        }

        for (RegistryListener listener : notifiees) {
            listener.onRegistryChanged(this);
        }
    }

    void notifyHolderChanged(LogModel model) {
        List<RegistryListener> notifiees;

        synchronized (this.lock) {
            notifiees = new ArrayList<>(this.listeners);
        }

        for (RegistryListener listener : notifiees) {
            listener.onHolderUpdated(model, this);
        }

        for (RegistryListener listener : notifiees) {
            listener.onRegistryChanged(this);
        }
    }

    public boolean ownsId(ModelId modelId) {
        // path is final, so this reads no shared state and needs no lock.
        return this.path.equals(modelId.getPath());
    }

    public void setSharedState(@Nullable RepositoryInfo model) {
        List<RegistryListener> notifiees;
        synchronized (this.lock) {
            // Compares by identity, so an equal but distinct RepositoryInfo still triggers a
            // change event.
            if (model == this.sharedState) {
                return;
            }

            this.sharedState = model;
            notifiees = new ArrayList<>(this.listeners);
        }

        for (RegistryListener notifiee : notifiees) {
            notifiee.onRegistryChanged(this);
        }
    }

    @NotNull
    public RepoLockProvider getCache() {
        RepoLockProvider result = this.cache;
        return result;
    }
}
