/*
 * Keeps the in-memory tree of repository entries and nested groups that is persisted in a
 * preferences store, and keeps two maps in step with that store: entry to owning group, and group
 * to member entries, with null standing for the top level. The constructor loads the saved
 * "structure" tree, or converts the older flat "repositories"/"groups"/"mapping" layout into it,
 * then restores the recently used list from saved paths. Public mutators change maps and storage
 * nodes inside a write call on the root container, then notify listeners from a snapshot taken
 * outside that call. Queries run in read calls and hand back copies. The class also turns absolute
 * paths into display labels and suggests a group for a new path from where existing repositories
 * live.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryLocator extends ConfigStore implements RepositoryPathFormatter {
    private static final Logger2 log = Log.getLogger("norterex.repositories");
    /**
     * When true, deriveName appends a number to a derived name that another repository already
     * uses.
     */
    private static final BooleanProperty duplicateNamePolicy = new RepositoryMakeNameUniqueProp();
    /**
     * When true, resolveGroup picks a group from the folders that a new path shares with existing
     * repositories.
     */
    private static final BooleanProperty pathGroupingEnabled = new RepositorySuggestGroupProp();

    /**
     * The grouping file sits directly in storageDir; the superclass also receives
     * "repositories.xml" as a further name.
     */
    @NotNull public static RepositoryLocator create(Path storageDir, SettingsDirtyListener changeListener, Set excludeChildren) {
        return new RepositoryLocator(
                storageDir.resolve("repository-grouping.yml"),
                changeListener,
                excludeChildren);
    }

    /**
     * Guarded by synchronizing on the list itself; callbacks read it only through copyListeners.
     */
    private final List listeners = new ArrayList();
    /**
     * Its key set is the set of known repositories, and a null value means top level; it must
     * agree with groupMembers entry by entry.
     */
    private final Map repositoryGroups = new HashMap(); // RepositoryListEntry -> ExpandableNode
    /**
     * Most recent first, because bumpRecentlyUsed inserts at index 0; persisted as paths under
     * "recentlyUsed".
     */
    private final List recentlyUsed = new ArrayList(); // RepositoryListEntry[]
    /**
     * Always holds a null key for the top level, and every known group has a key even when it has
     * no members; getGroups strips the null key.
     */
    private final Map groupMembers; // ExpandableNode -> Set<RepositoryListEntry>
    /**
     * Storage list for top-level items; a group's items live in its getChildren list instead, see
     * getStorage.
     */
    private final PrefsGroup structure;

    private RepositoryLocator(Path saveFile, SettingsDirtyListener changeListener, Set excludeChildren) {
        super(saveFile, changeListener, "repositories.xml", excludeChildren);

        PathFormatter pathFormatter = PathFormatter.create();
        ConfigUtils.setOwner(root, pathFormatter);

        groupMembers = new HashMap();
        // The top-level bucket must exist before loading, since both loadGroup and the migration
        // add top-level repositories to it.
        groupMembers.put(null, new HashSet());
        PrefsGroup tree = root.findGroup("structure");
        if (tree != null) {
            loadGroup(null, tree);
        } else {
            tree = migrateLegacyStorage();
        }
        structure = tree;

        // Paths with no matching repository are skipped and repeats are kept once, so the list
        // holds distinct known entries in saved order.
        for (Path path : (List<Path>) ConfigUtils.getPaths(root, "recentlyUsed")) {
            RepositoryListEntry repository = findRepository(path);
            if (repository != null && !recentlyUsed.contains(repository)) {
                recentlyUsed.add(repository);
            }
        }
    }

    /**
     * Returns the best label for absolutePath by checking every repository. An exact path match
     * gives the bare name; failing that, a relative path equal to roots gives "name [roots]";
     * failing that, any other non-null relative path gives "name [relative]"; otherwise the result
     * is the path string. Within one kind the last repository visited wins, and HashMap key order
     * is unspecified. E.g. if relativizing /w/core against the path yields roots whose relative
     * string is lib, the result is "core [lib]".
     */
    @Override
    @NotNull public String format(@NotNull Path absolutePath, @NotNull FsPath roots) {
        String fullMatch = null;
        String rootMatch = null;
        String subpathMatch = null;

        for (RepositoryListEntry repo : (Set<RepositoryListEntry>) repositoryGroups.keySet()) {
            Path absolute = repo.getAbsolutePath();
            String name = repo.getName();
            if (absolute.equals(absolutePath)) {
                fullMatch = name;
            }
            FsPath candidateRoots = PathConverter.relativize(absolute, absolutePath);
            if (roots.equals(candidateRoots)) {
                rootMatch = name + " [" + roots.toRelativeString() + "]";
            } else if (candidateRoots != null) {
                subpathMatch = name + " [" + candidateRoots.toRelativeString() + "]";
            }
        }

        if (fullMatch != null) {
            return fullMatch;
        }
        if (rootMatch != null) {
            return rootMatch;
        }
        if (subpathMatch != null) {
            return subpathMatch;
        }
        return absolutePath.toString();
    }

    /**
     * Adds the repository at the top level.
     */
    @NotNull public RepositoryListEntry addRepository(@NotNull String name, @NotNull Path absolutePath) {
        return addRepository(name, absolutePath, (ExpandableNode) null);
    }

    /**
     * Creates the entry with its config placed in the group's storage and records it in both maps
     * inside one write call, then tells listeners outside that call. group must already be a key
     * of groupMembers.
     */
    @NotNull public RepositoryListEntry addRepository(@NotNull String name, @NotNull Path absolutePath, @Nullable ExpandableNode group) {
        RepositoryListEntry repository = (RepositoryListEntry) computeChecked(() -> {
            RepositoryListEntry created = RepositoryListEntry.create(name, absolutePath, getStorage(group));
            repositoryGroups.put(created, group);
            ((Set) groupMembers.get(group)).add(created);
            return created;
        });
        for (RepositoryEventListener listener : (List<RepositoryEventListener>) copyListeners()) {
            listener.onRepositoryAdded(repository);
        }
        return repository;
    }

    /**
     * Asserts that parent is null or known, creates the node in the parent's storage, and gives it
     * an empty member set. Listeners get the new group through onRepositoryAdded, the same
     * callback that announces repositories.
     */
    @NotNull public ExpandableNode addGroup(String name, @Nullable ExpandableNode parent) {
        ExpandableNode node = (ExpandableNode) computeChecked(() -> {
            Assertions.assertTrue(parent == null || groupMembers.containsKey(parent));
            ExpandableNode created = ExpandableNode.create(name, parent, getStorage(parent));
            groupMembers.put(created, new HashSet());
            return created;
        });
        for (RepositoryEventListener listener : (List<RepositoryEventListener>) copyListeners()) {
            listener.onRepositoryAdded(node);
        }
        return node;
    }

    public void removeRepository(@NotNull RepositoryListEntry repository) {
        removeAll(Collections.singleton(repository), Collections.emptySet());
    }

    /**
     * Logs the request, then, under one write call, drops requested repositories that are unknown
     * or in use, forgets the rest, and dissolves each group so that its subgroups and repositories
     * move to its parent. Listeners then receive the repositories actually removed, the groups
     * removed, and the surviving items whose place changed.
     */
    public void removeAll(@NotNull Set repositories, @NotNull Set groups) {
        // A copy, because entries skipped below are removed from it and the caller's set must stay
        // as passed.
        Set out = new HashSet(repositories);
        StringBuilder builder = new StringBuilder();
        builder.append("Removing");

        for (RepositoryListEntry repository : (Set<RepositoryListEntry>) out) {
            builder.append("\n repository: '").append(repository).append("'");
            appendGroupChain(getGroup(repository), builder);
        }

        for (ExpandableNode group : (Set<ExpandableNode>) groups) {
            builder.append("\n group: '").append(group).append("'");
            appendGroupChain(getGroup(group), builder);
        }

        log.info(builder);
        List processGroups = new ArrayList(groups);
        Set affected = new HashSet();
        runReadOnly(() -> {
            // Ordered by RankComparator using each group's depth, measured under the lock.
            sortByDepth(processGroups);

            Iterator iterator = out.iterator();
            while (iterator.hasNext()) {
                RepositoryListEntry repo = (RepositoryListEntry) iterator.next();
                if (!repositoryGroups.containsKey(repo)) {
                    log.warn("Don't remove repository '" + repo + "' because it's unknown");
                    iterator.remove();
                    continue;
                }
                if (repo.isInUse()) {
                    log.warn("Don't remove repository '" + repo + "' because it's open");
                    iterator.remove();
                    continue;
                }
                forgetRepository(repo);
            }

            for (ExpandableNode group : (List<ExpandableNode>) processGroups) {
                // Collected before removeGroup re-parents these members and subgroups, because
                // afterwards they no longer belong to this group.
                affected.addAll((Collection) groupMembers.get(group));
                affected.addAll(getSubgroups(group));
                removeGroup(group);
            }

            // Items removed in this call are not reported as affected. E.g. deleting group A
            // together with its child B reports B only as removed, not as moved.
            affected.removeAll(out);
            processGroups.forEach(affected::remove);
        });
        for (RepositoryEventListener listener : (List<RepositoryEventListener>) copyListeners()) {
            listener.onUpdated(out, processGroups, affected);
        }
    }

    /**
     * Logs the target and each item as a quoted path, then moves repositories first and groups
     * second. Each move runs in its own write call, so listeners hear once per item.
     */
    public void moveToGroup(Set repositories, Set groups, @Nullable ExpandableNode target) {
        log.info("Move to group " + quote(target));
        for (RepositoryListEntry repository : (Set<RepositoryListEntry>) repositories) {
            log.info(" " + quote(repository));
        }
        for (ExpandableNode group : (Set<ExpandableNode>) groups) {
            log.info(" " + quote(group));
        }
        for (RepositoryListEntry repository : (Set<RepositoryListEntry>) repositories) {
            moveRepository(repository, target);
        }
        for (ExpandableNode group : (Set<ExpandableNode>) groups) {
            moveGroup(group, target);
        }
    }

    /**
     * Updates the map, the member sets and storage together. Moving to the current group changes
     * nothing but still fires onNodeMoved. Both repository and target must be known.
     */
    public void moveRepository(@NotNull RepositoryListEntry repository, @Nullable ExpandableNode target) {
        runReadOnly(() -> {
            Assertions.assertTrue(repositoryGroups.containsKey(repository));
            Assertions.assertTrue(groupMembers.containsKey(target));
            // put returns the previous group, so one call both reads and replaces it.
            ExpandableNode oldGroup = (ExpandableNode) repositoryGroups.put(repository, target);
            if (target != oldGroup) {
                ((Set) groupMembers.get(oldGroup)).remove(repository);
                ((Set) groupMembers.get(target)).add(repository);
                getStorage(oldGroup).remove(repository.getConfig());
                getStorage(target).add(repository.getConfig());
            }
        });
        for (RepositoryEventListener listener : (List<RepositoryEventListener>) copyListeners()) {
            listener.onNodeMoved(repository);
        }
    }

    /**
     * Moves a group with its whole subtree under target, or to the top level when target is null.
     * Moving a group onto itself returns false and notifies nobody. Moving it under one of its own
     * descendants fails the assertion, because the group would then appear in target's ancestor
     * path.
     */
    public void moveGroup(@NotNull ExpandableNode group, @Nullable ExpandableNode target) {
        boolean changed = (Boolean) computeChecked(() -> {
            Assertions.assertTrue(groupMembers.containsKey(group));
            Assertions.assertTrue(groupMembers.containsKey(target));
            if (group == target) {
                return false;
            }
            if (target != null) {
                // getGroupPath of a group lists its ancestors, not the group itself; the case
                // where target equals group is handled above.
                Assertions.assertTrue(!getGroupPath(target).contains(group));
            }

            ExpandableNode oldParent = group.getParent();
            group.setParent(target);
            // The group's own config node carries its children, so moving that node relocates the
            // whole subtree in storage.
            PrefsNode config = group.getStorage();
            getStorage(oldParent).remove(config);
            getStorage(target).add(config);
            // Returned as a Boolean so that computeChecked's non-null rule holds for both
            // outcomes.
            return true;
        });
        if (changed) {
            for (RepositoryEventListener listener : (List<RepositoryEventListener>) copyListeners()) {
                listener.onNodeMoved(group);
            }
        }
    }

    public boolean isEmpty() {
        // computeAtomically is used rather than computeUnchecked because the callback returns null
        // for a non-empty store, which computeUnchecked rejects.
        return computeAtomically(() -> repositoryGroups.isEmpty() ? Boolean.TRUE : null) != null;
    }

    /**
     * Returns a copy, so later changes do not show through.
     */
    public Set getRepositories() {
        return (Set) computeUnchecked(() -> new HashSet(repositoryGroups.keySet()));
    }

    public Set getRepositoriesIn(@Nullable ExpandableNode group) {
        return (Set) computeUnchecked(() -> {
            Assertions.assertTrue(groupMembers.containsKey(group));
            return new HashSet((Collection) groupMembers.get(group));
        });
    }

    @NotNull public Set getGroups() {
        return (Set) computeUnchecked(() -> {
            Set<ExpandableNode> result = new HashSet(groupMembers.keySet());
            // Removes the top-level bucket key.
            result.remove(null);
            return result;
        });
    }

    /**
     * Returns direct children only, found by scanning every known group; null asks for the
     * top-level groups.
     */
    @NotNull public Set getSubgroups(@Nullable ExpandableNode group) {
        return (Set) computeUnchecked(() -> {
            Assertions.assertTrue(group == null || groupMembers.containsKey(group));
            Set<ExpandableNode> out = new HashSet();

            for (ExpandableNode node : (Set<ExpandableNode>) groupMembers.keySet()) {
                if (node != null && getGroup(node) == group) {
                    out.add(node);
                }
            }

            return out;
        });
    }

    /** Returns null iff an item is not part of a group. */
    @Nullable public ExpandableNode getGroup(@NotNull NamedNode item) {
        // Repositories are looked up in the map, and groups use their parent field; any other
        // NamedNode type fails the cast.
        return (ExpandableNode) computeAtomically(() -> {
            if (item instanceof RepositoryListEntry) {
                return (ExpandableNode) repositoryGroups.get(item);
            }
            return ((ExpandableNode) item).getParent();
        });
    }

    public List getRecentlyUsed() {
        return (List) computeUnchecked(() -> new ArrayList(recentlyUsed));
    }

    /** Adds known repositories to result. */
    public Collection findRepositories(Collection absolutePaths, Collection result) {
        // Unknown paths are skipped; result is filled in place and returned.
        return (Collection) computeUnchecked(() -> {
            for (Path path : (Collection<Path>) absolutePaths) {
                RepositoryListEntry repository = findRepository(path);
                if (repository != null) {
                    result.add(repository);
                }
            }
            return result;
        });
    }

    /**
     * Does a linear scan comparing paths with equals; null input returns null without taking any
     * lock call.
     */
    @Nullable public RepositoryListEntry findRepository(@Nullable Path absolutePath) {
        if (absolutePath == null) {
            return null;
        }
        return (RepositoryListEntry) computeAtomically(() -> {
            for (RepositoryListEntry repository : (Set<RepositoryListEntry>) repositoryGroups.keySet()) {
                if (Objects.equals(absolutePath, repository.getAbsolutePath())) {
                    return repository;
                }
            }
            return null;
        });
    }

    /**
     * Looks the path up first and creates an entry named by deriveName only on a miss. Here
     * listeners are notified inside the write call, unlike in addRepository.
     */
    @NotNull public RepositoryListEntry getOrAddRepository(@NotNull Path absolutePath, @Nullable ExpandableNode group) {
        return (RepositoryListEntry) computeChecked(() -> {
            RepositoryListEntry repository = findRepository(absolutePath);
            if (repository == null) {
                repository = RepositoryListEntry.create(deriveName(absolutePath), absolutePath, getStorage(group));
                repositoryGroups.put(repository, group);
                ((Set) groupMembers.get(group)).add(repository);
                for (RepositoryEventListener listener : (List<RepositoryEventListener>) copyListeners()) {
                    listener.onRepositoryAdded(repository);
                }
            }
            return repository;
        });
    }

    /**
     * Looks up the repository corresponding to absolutePath or creates a new one.
     * Automatically creates RepositoryListEntry using a good default name.
     * If needed, determines the root path using pathResolver.
     */
    public RepositoryListEntry getOrAddResolvedRepository(@NotNull Path absolutePath, @NotNull WorkingTreeRootFinder pathResolver, @Nullable ExpandableNode group) {
        // A known absolutePath is returned as it is. Otherwise the finder's root, or absolutePath
        // when the finder returns null, is looked up again and added only if still missing, so an
        // existing repository at the root is reused.
        return (RepositoryListEntry) computeChecked(() -> {
            Path path = absolutePath;
            RepositoryListEntry repository = findRepository(path);
            if (repository == null) {
                Path root = pathResolver.findRoot(path);
                if (root != null) {
                    path = root;
                }

                repository = getOrAddRepository(path, group);
            }
            return repository;
        });
    }

    /**
     * Adding the same listener twice fails the assertion.
     */
    public void addListener(@NotNull RepositoryEventListener listener) {
        synchronized (listeners) {
            Assertions.assertTrue(!listeners.contains(listener));
            listeners.add(listener);
        }
    }

    public void removeListener(@NotNull RepositoryEventListener listener) {
        synchronized (listeners) {
            Assertions.assertTrue(listeners.contains(listener));
            listeners.remove(listener);
        }
    }

    /**
     * adjustUsage reports whether an entry changed; only changed entries go to onPathsChanged, and
     * nothing is sent when none changed. Enabling also moves all the given repositories to the
     * front of the recently used list.
     */
    public void applyFilter(@NotNull Set repositories, @NotNull ViewMode viewMode, boolean enabled) {
        Set out = new HashSet();
        runReadOnly(() -> {
            for (RepositoryListEntry repository : (Set<RepositoryListEntry>) repositories) {
                if (repository.adjustUsage(viewMode, enabled)) {
                    out.add(repository);
                }
            }

            if (enabled) {
                bumpRecentlyUsed(repositories);
            }
        });
        if (out.size() > 0) {
            for (RepositoryEventListener listener : (List<RepositoryEventListener>) copyListeners()) {
                listener.onPathsChanged(out);
            }
        }
    }

    /**
     * Moves the given repositories, sorted by NodeOrderComparator, to the front of the list and
     * saves it. E.g. [a, b, c] bumped with {c, d} gives [c, d, a, b] when c sorts before d. All
     * the repositories must be known and none may be null.
     */
    public void bumpRecentlyUsed(@NotNull Set repositories) {
        runReadOnly(() -> {
            Assertions.assertTrue(!repositories.contains(null));
            Assertions.assertTrue(repositoryGroups.keySet().containsAll(repositories));
            // Removing first keeps an item that is already listed from appearing twice.
            recentlyUsed.removeAll(repositories);
            List sorted = CollectionUtils.sortedCopy(repositories, NodeOrderComparator.INSTANCE);
            recentlyUsed.addAll(0, sorted);
            saveRecentlyUsed();
        });
    }

    /**
     * node may be a repository or a group; the assertion checks membership in either map.
     */
    public void rename(@NotNull NamedNode node, String newName) {
        runReadOnly(() -> {
            Assertions.assertTrue(repositoryGroups.containsKey(node) || groupMembers.containsKey(node));
            node.setName(newName);
        });
        for (RepositoryEventListener listener : (List<RepositoryEventListener>) copyListeners()) {
            listener.nodeChanged(node);
        }
    }

    /**
     * Reports only entries whose favorite flag really changes, each to every listener in one
     * snapshot.
     */
    public void setOpen(Set repositories, boolean newOpen) {
        List changed = new ArrayList();
        runReadOnly(() -> {
            Assertions.assertTrue(repositoryGroups.keySet().containsAll(repositories));

            for (RepositoryListEntry repository : (Set<RepositoryListEntry>) repositories) {
                if (repository.isFavorite() != newOpen) {
                    repository.setFavorite(newOpen);
                    changed.add(repository);
                }
            }
        });

        List currentListeners = copyListeners();
        for (RepositoryListEntry repository : (List<RepositoryListEntry>) changed) {
            for (RepositoryEventListener listener : (List<RepositoryEventListener>) currentListeners) {
                listener.onRepositoryChanged(repository, newOpen);
            }
        }
    }

    /**
     * With grouping on, walks the file's folders from nearest upward and returns the group that
     * won the vote for the first folder holding any known repository. That group can be null,
     * meaning top level. Otherwise it falls back to context's group, then to currentGroup. The
     * vote map is rebuilt on every call, outside any lock call.
     */
    @Nullable public ExpandableNode resolveGroup(@NotNull Path file, @Nullable RepositoryListEntry context, @Nullable ExpandableNode currentGroup) {
        noOp();
        if (pathGroupingEnabled.getValueSynchronized()) {
            Map naming = buildPathGroupMap();

            for (Path parent = file.getParent(); parent != null; parent = parent.getParent()) {
                // Uses containsKey rather than a null check, since a top-level winner is stored as
                // null.
                if (naming.containsKey(parent)) {
                    return (ExpandableNode) naming.get(parent);
                }
            }
        }

        return context != null ? getGroup(context) : currentGroup;
    }

    /**
     * Only the direct group name appears, e.g. "Tools > app", with spaces trimmed by trimChars;
     * outer groups are not listed.
     */
    public String getFullName(RepositoryListEntry repository) {
        return (String) computeUnchecked(() -> {
            StringBuilder builder = new StringBuilder();
            ExpandableNode group = getGroup(repository);
            if (group != null) {
                builder.append(StringUtils.trimChars(group.getName(), " ", ""));
                builder.append(" > ");
            }

            builder.append(repository.getName());
            return builder.toString();
        });
    }

    /** Excludes top item. */
    @NotNull public List getGroupPath(@NotNull NamedNode item) {
        // For a repository the list is its group chain, outermost first, ending in its own group;
        // for a group it is only its ancestors. E.g. repository r in C under B under A gives [A,
        // B, C], and group C gives [A, B]. Top-level items give an empty list.
        return (List) computeUnchecked(() -> {
            List<ExpandableNode> path = new ArrayList();
            ExpandableNode group;
            if (item instanceof RepositoryListEntry) {
                RepositoryListEntry repository = (RepositoryListEntry) item;
                group = getGroup(repository);
                if (group == null) {
                    return path;
                }

                path.add(group);
            } else {
                group = (ExpandableNode) item;
            }

            while ((group = getGroup(group)) != null) {
                // Inserting at index 0 puts the outermost group first.
                path.add(0, group);
            }

            return path;
        });
    }

    /**
     * Returns every group in depth-first preorder, with each parent before its children and
     * siblings ordered by comparator.
     */
    public List getGroupTree(Comparator comparator) {
        return (List) computeUnchecked(() -> {
            Map<ExpandableNode, List<ExpandableNode>> children = new HashMap();
            for (ExpandableNode node : (Set<ExpandableNode>) groupMembers.keySet()) {
                if (node != null) {
                    // The null key gathers the top-level groups, which is where appendSorted
                    // starts.
                    children.computeIfAbsent(getGroup(node), key -> new ArrayList()).add(node);
                }
            }

            List<ExpandableNode> result = new ArrayList();
            appendSorted(null, children, comparator, result);
            return result;
        });
    }

    /**
     * Reads and writes the "ignored" paths on root directly, without a lock call.
     */
    public Set getIgnored() {
        return new HashSet(ConfigUtils.getPaths(root, "ignored"));
    }

    public void setIgnored(Set paths) {
        ConfigUtils.writePaths("ignored", paths, root);
    }

    /**
     * Runs the action through the container's read call.
     */
    public void runAtomically(Runnable action) {
        ((LockedContainer) root).read(() -> {
            action.run();
            return null;
        });
    }

    @Nullable public Object computeAtomically(TransactionCallback action) {
        return ((LockedContainer) root).read(action);
    }

    /**
     * Runs the action through the container's write call, which every mutator here goes through.
     */
    public void runReadOnly(Runnable action) {
        ((LockedContainer) root).write(() -> {
            action.run();
            return null;
        });
    }

    @Nullable public Object computeReadOnly(TransactionCallback action) {
        return ((LockedContainer) root).write(action);
    }

    /**
     * Write call that fails when the callback returns null.
     */
    @NotNull public Object computeChecked(TransactionCallback action) {
        return Assertions.requireNotNull(((LockedContainer) root).write(action));
    }

    /**
     * Counts parents up to the top, so a top-level group has depth 0. The parent chain must not
     * loop.
     */
    private int depth(@NotNull ExpandableNode item) {
        int i = 0;

        while (true) {
            ExpandableNode parent = item.getParent();
            if (parent == null) {
                return i;
            }

            ++i;
            item = parent;
        }
    }

    /**
     * Depths are computed once under a read call and handed to RankComparator, which also receives
     * this store.
     */
    private void sortByDepth(List groups) {
        runAtomically(() -> {
            Map<ExpandableNode, Integer> depths = new HashMap();

            for (ExpandableNode group : (List<ExpandableNode>) groups) {
                depths.put(group, depth(group));
            }

            groups.sort(new RankComparator(this, depths));
        });
    }

    /**
     * Appends text such as " from groups 'B', 'A'", innermost group first; a top-level item adds
     * nothing.
     */
    private void appendGroupChain(@Nullable ExpandableNode parent, StringBuilder out) {
        if (parent != null) {
            out.append(" from groups ");

            while (true) {
                out.append("'").append(parent.getName()).append("'");
                parent = getGroup(parent);
                if (parent == null) {
                    return;
                }

                out.append(", ");
            }
        }
    }

    /** Throws iff action returns null. */
    @NotNull private Object computeUnchecked(TransactionCallback action) {
        // Read call; the read-side counterpart of computeChecked.
        return Assertions.requireNotNull(((LockedContainer) root).read(action));
    }

    /**
     * null maps to the top-level structure list, and a group maps to its own children list.
     */
    @NotNull private PrefsGroup getStorage(@Nullable ExpandableNode node) {
        return node != null ? node.getChildren() : structure;
    }

    /**
     * Recursively fills the maps from one storage list. A node that loads as a group is descended
     * into, one that parses as a repository joins thisGroup, and anything else is deleted from
     * storage. A stored "open" flag that is true is removed.
     */
    private void loadGroup(@Nullable ExpandableNode thisGroup, PrefsGroup thisStorage) {
        // computeIfAbsent keeps the null bucket set up by the constructor and creates an empty set
        // for each group.
        Set<RepositoryListEntry> members = (Set) groupMembers.computeIfAbsent(thisGroup, (Function<ExpandableNode, Set>) group -> new HashSet());
        for (PrefsNode config : thisStorage.getNodes()) {
            ExpandableNode expanded = ExpandableNode.load(thisGroup, config);
            if (expanded != null) {
                loadGroup(expanded, expanded.getChildren());
                continue;
            }

            RepositoryListEntry repository = RepositoryListEntry.fromConfig(config);
            if (repository != null) {
                if (config.getBoolean("open", false)) {
                    config.remove("open");
                }

                members.add(repository);
                repositoryGroups.put(repository, thisGroup);
                continue;
            }

            thisStorage.remove(config);
        }
    }

    /**
     * Converts the older layout, where repositories, groups and repository-to-group mappings sat
     * in separate lists linked by references. Groups without a name are dropped, a group whose
     * parent reference matches no group gets no parent, and repositories without a valid mapping
     * go to the top level. The old lists are then deleted and the tree is written under
     * "structure".
     */
    private PrefsGroup migrateLegacyStorage() {
        PrefsGroup repositoriesStorage = root.getOrAddGroup("repositories");
        PrefsGroup groupsStorage = root.getOrAddGroup("groups");
        PrefsGroup mappingStorage = root.getOrAddGroup("mapping");
        Map<PrefsNode, RepositoryListEntry> repositories = new HashMap();
        for (PrefsNode repositoryConfig : repositoriesStorage.getNodes()) {
            RepositoryListEntry repository = RepositoryListEntry.fromConfig(repositoryConfig);
            if (repository != null) {
                repositories.put(repositoryConfig, repository);
            }
        }

        // Groups are created first and parents set in a second pass, so a parent listed after its
        // child still resolves.
        Map<PrefsNode, ExpandableNode> groups = new HashMap();
        for (PrefsNode groupConfig : groupsStorage.getNodes()) {
            String name = groupConfig.getString("name", (String) null);
            if (name == null) {
                continue;
            }
            groups.put(groupConfig, new ExpandableNode(name, (ExpandableNode) null, groupConfig));
        }

        for (PrefsNode groupConfig : groupsStorage.getNodes()) {
            PrefsNode parentConfig = getRef(groupConfig, "parent");
            ExpandableNode group = groups.get(groupConfig);
            if (group == null) {
                continue;
            }
            group.setParent(groups.get(parentConfig));
            groupMembers.put(group, new HashSet());
        }

        for (PrefsNode mappingConfig : mappingStorage.getNodes()) {
            RepositoryListEntry repository = repositories.get(getRef(mappingConfig, "repository"));
            ExpandableNode group = groups.get(getRef(mappingConfig, "group"));
            if (repository != null && group != null) {
                repositoryGroups.put(repository, group);
                ((Set) groupMembers.get(group)).add(repository);
            }
        }

        for (RepositoryListEntry repository : repositories.values()) {
            if (repositoryGroups.containsKey(repository)) {
                continue;
            }
            repositoryGroups.put(repository, null);
            ((Set) groupMembers.get(null)).add(repository);
        }

        for (PrefsNode recentlyUsedConfig : (List<PrefsNode>) getListRefs(root.getOrAddGroup("recentlyUsed"))) {
            RepositoryListEntry repository = repositories.get(recentlyUsedConfig);
            if (repository != null && !recentlyUsed.contains(repository)) {
                recentlyUsed.add(repository);
            }
        }

        root.remove("repositories");
        root.remove("groups");
        root.remove("mapping");
        root.remove("reopenAtStartup");
        root.remove("recentlyUsed");
        // Cycles are broken first, so groups on a cycle are reachable from the top level and saved.
        breakCycles();
        Map children = buildChildMap();
        PrefsGroup tree = root.getOrAddGroup("structure");
        saveGroup(null, tree, children);
        saveRecentlyUsed();
        return tree;
    }

    /**
     * Follows each group's parent chain. If the chain reaches a group missing from the map, or
     * repeats a group, the starting group is made top-level. Parents changed earlier in the loop
     * are seen by later starts. E.g. with A under B and B under A, starting at A finds A again, so
     * A becomes top-level, and B's chain then ends cleanly at A.
     */
    private void breakCycles() {
        Set<ExpandableNode> available = groupMembers.keySet();
        for (ExpandableNode start : available) {
            if (start == null) {
                continue;
            }

            Set<ExpandableNode> visited = new HashSet();
            visited.add(start);
            ExpandableNode parent = getGroup(start);

            while (parent != null) {
                if (available.contains(parent) && visited.add(parent)) {
                    parent = getGroup(parent);
                } else {
                    start.setParent((ExpandableNode) null);
                    break;
                }
            }
        }
    }

    /** Parents of root elements are stored as null. */
    @NotNull private Map buildChildMap() {
        Map<ExpandableNode, Set<ExpandableNode>> children = new HashMap();
        for (ExpandableNode node : (Set<ExpandableNode>) groupMembers.keySet()) {
            if (node != null) {
                children.computeIfAbsent(node.getParent(), group -> new HashSet()).add(node);
            }
        }
        return children;
    }

    /**
     * Writes the child groups first, each followed by its own "children" list, then the group's
     * repositories, so each stored level lists groups before repositories.
     */
    private void saveGroup(@Nullable ExpandableNode thisGroup, PrefsGroup thisStorage, Map children) {
        Set<ExpandableNode> thisChildren = (Set) children.get(thisGroup);
        if (thisChildren != null) {
            for (ExpandableNode child : thisChildren) {
                PrefsNode childConfig = child.getStorage();
                thisStorage.add(childConfig);
                saveGroup(child, childConfig.getOrAddGroup("children"), children);
            }
        }

        for (RepositoryListEntry repository : (Set<RepositoryListEntry>) groupMembers.get(thisGroup)) {
            thisStorage.add(repository.getConfig());
        }
    }

    private void noOp() {
    }

    /** Maps each ancestor directory of the known repositories to the group holding most of them. */
    private Map buildPathGroupMap() {
        // Counts, for each folder, how many repositories each group has beneath it, with top-level
        // repositories counted under null. E.g. /w/a and /w/b in G with /w/c at the top give /w
        // the votes G=2 and null=1, so /w maps to G.
        Map<Path, Map<ExpandableNode, Integer>> namingVotes = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) repositoryGroups.entrySet()) {
            RepositoryListEntry repository = (RepositoryListEntry) entry.getKey();
            ExpandableNode group = (ExpandableNode) entry.getValue();
            for (Path ancestor : (List<Path>) getAncestors(repository.getAbsolutePath())) {
                Map<ExpandableNode, Integer> votes = namingVotes.computeIfAbsent(ancestor, key -> new HashMap());
                Integer oldVotes = votes.get(group);
                votes.put(group, oldVotes != null ? oldVotes + 1 : 1);
            }
        }

        Map<Path, ExpandableNode> out = new HashMap();
        for (Map.Entry<Path, Map<ExpandableNode, Integer>> entry : namingVotes.entrySet()) {
            Map<ExpandableNode, Integer> votes = entry.getValue();
            int max = 0;
            ExpandableNode bestGroup = null;
            for (Map.Entry<ExpandableNode, Integer> vote : votes.entrySet()) {
                // Strict greater-than keeps the first of tied groups in HashMap order.
                if (vote.getValue() > max) {
                    max = vote.getValue();
                    bestGroup = vote.getKey();
                }
            }

            out.put(entry.getKey(), bestGroup);
        }

        return out;
    }

    /**
     * Lists the nearest parent first, up to the file system root.
     */
    private List getAncestors(@NotNull Path item) {
        List<Path> out = new ArrayList();

        for (Path parent = item.getParent(); parent != null; parent = parent.getParent()) {
            out.add(parent);
        }

        return out;
    }

    private void appendSorted(@Nullable ExpandableNode group, Map children, Comparator comparator, List result) {
        List<ExpandableNode> thisChildren = (List) children.get(group);
        if (thisChildren != null) {
            thisChildren.sort(comparator);
            for (ExpandableNode child : thisChildren) {
                result.add(child);
                appendSorted(child, children, comparator, result);
            }
        }
    }

    /**
     * Dissolves group into its parent. Subgroups and member repositories are re-parented and their
     * configs moved to the parent's list; only then is the group's own node removed. Must run
     * under the write call, with group known.
     */
    private void removeGroup(@NotNull ExpandableNode group) {
        PrefsGroup items = getStorage(group);
        ExpandableNode parent = getGroup(group);
        PrefsGroup parentItems = getStorage(parent);
        for (ExpandableNode child : (Set<ExpandableNode>) getSubgroups(group)) {
            PrefsNode config = child.getStorage();
            items.remove(config);
            child.setParent(parent);
            parentItems.add(config);
        }

        // requireNotNull fails if group was already removed.
        Set<RepositoryListEntry> repositories = Assertions.requireNotNull((Set) groupMembers.remove(group));
        Set<RepositoryListEntry> targetRepositories = (Set) groupMembers.get(parent);
        for (RepositoryListEntry repository : repositories) {
            repositoryGroups.put(repository, parent);
            targetRepositories.add(repository);
            PrefsNode config = repository.getConfig();
            items.remove(config);
            parentItems.add(config);
        }

        parentItems.remove(group.getStorage());
    }

    /**
     * The snapshot is taken under the lock so that callbacks run without holding it and may add or
     * remove listeners.
     */
    private List copyListeners() {
        List<RepositoryEventListener> out;
        synchronized (listeners) {
            out = new ArrayList(listeners);
        }

        return out;
    }

    /**
     * Uses the last path element, or the absolute path text when that element is empty. With the
     * policy on and the name taken, it tries "base 2", "base 3" and so on: with "app" and "app 2"
     * in use, the result is "app 3".
     */
    @NotNull private String deriveName(@NotNull Path absolutePath) {
        String base = PathUtils.getName(absolutePath);
        if (base.isEmpty()) {
            base = PathUtils.getAbsolutePath(absolutePath);
        }

        if (duplicateNamePolicy.getValueSynchronized() && hasName(base)) {
            String modified = base;
            int number = 2;

            while (hasName(modified)) {
                modified = base + " " + number;
                ++number;
            }

            return modified;
        }
        return base;
    }

    private boolean hasName(@NotNull String name) {
        for (RepositoryListEntry repository : (Set<RepositoryListEntry>) repositoryGroups.keySet()) {
            if (Objects.equals(repository.getName(), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entry from both maps, from its storage list and from the recently used list,
     * then saves that list.
     */
    private void forgetRepository(@NotNull RepositoryListEntry repository) {
        Assertions.assertTrue(repositoryGroups.containsKey(repository));
        ExpandableNode oldGroup = (ExpandableNode) repositoryGroups.remove(repository);
        ((Set) groupMembers.get(oldGroup)).remove(repository);
        getStorage(oldGroup).remove(repository.getConfig());
        recentlyUsed.remove(repository);
        saveRecentlyUsed();
    }

    private void saveRecentlyUsed() {
        // Saved as each entry's getPath value; the constructor reads this list back.
        ConfigUtils.writePaths("recentlyUsed", CollectionUtils.transformInto(recentlyUsed, (Function<RepositoryListEntry, Path>) repository -> repository.getPath(), new ArrayList()), root);
    }

    /**
     * Renders the item as a quoted slash path such as "/A/B/r", with names escaped; null gives the
     * bare word null.
     */
    private String quote(@Nullable NamedNode item) {
        if (item == null) {
            return "null";
        }

        List<ExpandableNode> path = getGroupPath(item);
        StringBuilder out = new StringBuilder();
        out.append('"');

        for (ExpandableNode node : path) {
            out.append('/');
            appendEscaped(node.getName(), out);
        }

        out.append('/');
        appendEscaped(item.getName(), out);
        out.append('"');
        return out.toString();
    }

    private void appendEscaped(String text, StringBuilder out) {
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Printable ASCII other than backslash, quote and slash is kept as it is. Any other
            // character becomes a backslash followed by a four-wide hex code from appendHex, so
            // names cannot break the quoting or the path separators.
            if (c >= ' ' && c < '\u0080' && c != '\\' && c != '"' && c != '/') {
                out.append(c);
            } else {
                out.append("\\");
                StringUtils.appendHex(c, 4, out);
            }
        }
    }
}
