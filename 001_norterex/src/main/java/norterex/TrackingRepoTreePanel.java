/*
 * Tree panel that keeps one node per open repository and attaches to each node a value resolved
 * through a TreeNodeRegistry. setOpenRepositories reconciles the open set with the requested one.
 * It closes repositories that are no longer requested, creates nodes for new ones and swaps a
 * node's value when the registry resolves a different object. It then applies the view filter,
 * selects group nodes and reports which repositories can be closed. Subclass hooks are told when a
 * value is attached or detached, list a value's children and decide whether it is closeable.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TrackingRepoTreePanel extends RepoTreePanel {
    private static final Logger2 LOG = Log.getLogger("norterex.repositoryTreeTable");
    /**
     * Resolves, registers, updates and unregisters the values held by repository nodes.
     */
    private final TreeNodeRegistry nodeRegistry;

    protected abstract void onNodeAdded(Object obj);

    protected abstract void onNodeRemoved(Object obj);

    protected abstract Collection getChildren(Object obj);

    protected abstract boolean isCloseable(Object obj);

    protected TrackingRepoTreePanel(@NotNull NodeTextRenderer rowBuilder, EntryChildrenProvider childrenProvider, @NotNull RepositoryLocator repositoryLocator, @NotNull TreeNodeRegistry nodeRegistry, @NotNull Registry registry, ViewMode mode) {
        super(rowBuilder, childrenProvider, repositoryLocator, registry, mode);
        this.nodeRegistry = nodeRegistry;
    }

    @NotNull
    public final List getNodes() {
        List objectList = new ArrayList();
        // Collects non-null node values in item-map order; a repository whose node or value is
        // null contributes nothing.
        for (Map.Entry<RepositoryListEntry, RepoNode> entry : (Set<Map.Entry<RepositoryListEntry, RepoNode>>) getItemMap().entrySet()) {
            RepoNode treeNode = entry.getValue();
            if (treeNode != null) {
                Object currentValue = treeNode.getValue();
                if (currentValue != null) {
                    objectList.add(currentValue);
                }
            }
        }
        return objectList;
    }

    @NotNull
    public final Set getAllChildren() {
        Set childrenSet = new HashSet();
        for (Object root : getNodes()) {
            // Children shared by several roots appear once because the result is a HashSet.
            childrenSet.addAll(getChildren(root));
        }
        return childrenSet;
    }

    @NotNull
    public final Set setOpenRepositories(@NotNull Set set) {
        Map<RepositoryListEntry, RepoNode> itemMap = getItemMap();
        LOG.info("open: " + set + "; already open: " + itemMap.keySet());
        // Repositories open now but absent from the request are closed first; closeRepositories
        // asserts a non-empty set, hence the size check.
        Set toClose = new HashSet(itemMap.keySet());
        toClose.removeAll(set);
        if (toClose.size() > 0) {
            closeRepositories(toClose);
        }
        Set newlyOpened = new HashSet(set.size());
        Set<RepositoryListEntry> visibleRepos = new HashSet();
        for (RepositoryListEntry repository : (Set<RepositoryListEntry>) set) {
            RepoNode node = findNode((NamedNode) repository);
            RepoNode existing = itemMap.get(repository);
            // An already open repository must map to the same node findNode returns; a different
            // node throws BugException.
            if (existing != null) {
                if (existing != node) {
                    throw new BugException("Repository " + repository + " open at different nodes");
                }
            } else {
                newlyOpened.add(repository);
                putItem(repository, node);
            }
            // For a newly opened repository null is passed to the registry as the previous value.
            Object obj = existing != null ? existing.getValue() : null;
            Object newValue = this.nodeRegistry.resolveNode(repository.getAbsolutePath(), obj);
            // Compared by identity: if the registry returns the same object nothing changes;
            // otherwise the old value is detached first, then the new one is attached, stored on
            // the node and registered.
            if (newValue != obj) {
                if (obj != null) {
                    onNodeRemoved(obj);
                }
                onNodeAdded(newValue);
                node.setValue(newValue);
                this.nodeRegistry.register(newValue);
            }
            // Only repositories not in use can end up in the closeable result.
            if (!repository.isInUse()) {
                visibleRepos.add(repository);
            }
        }
        // The filter is applied only to newly opened repositories, with true for opening;
        // closeRepositories passes false for closed ones.
        this.repoStore.applyFilter(newlyOpened, this.viewMode, true);
        Set expandableNodes = new HashSet();
        // Groups are gathered into a set first so each group node is selected once, even when
        // several repositories share it.
        for (RepositoryListEntry repository : (Set<RepositoryListEntry>) set) {
            ExpandableNode expandableNode = this.repoStore.getGroup((NamedNode) repository);
            if (expandableNode != null) {
                expandableNodes.add(expandableNode);
            }
        }
        for (ExpandableNode expandableNode : (Set<ExpandableNode>) expandableNodes) {
            selectNodeOnly(findNode(expandableNode));
        }
        // repositories not in use whose node value may be closed
        Set closeableRepos = new HashSet();
        // Example: request {A, B}, with A in use and B not in use, and B's value closeable; the
        // result is {B}. update runs for every node value in the map, closeable or not.
        for (Map.Entry<RepositoryListEntry, RepoNode> entry : itemMap.entrySet()) {
            RepoNode node = Assertions.requireNotNull(entry.getValue());
            Object value = node.getValue();
            RepositoryListEntry nodeRepository = node.getRepository();
            if (isCloseable(value) && visibleRepos.contains(nodeRepository)) {
                closeableRepos.add(nodeRepository);
            }
            this.nodeRegistry.update(value);
        }
        return closeableRepos;
    }

    public final void closeRepositories(@NotNull Set<RepositoryListEntry> repositories) {
        // Must run on the SWT display thread; the set must be non-empty and every repository in it
        // open, as asserted.
        DisplayManager.checkSwtThread();
        Assertions.assertTrue(repositories.size() > 0);
        Map<RepositoryListEntry, RepoNode> map = getItemMap();
        LOG.info("close " + repositories + "; already open: " + map.keySet());
        Assertions.assertTrue(map.keySet().containsAll(repositories));
        for (RepositoryListEntry repo : repositories) {
            RepoNode entry = findNode((NamedNode) repo);
            // The hook sees the value before the node is closed, and the value is unregistered
            // only after the item is removed.
            Object root = entry.getValue();
            onNodeRemoved(root);
            entry.close();
            takeItem(repo);
            this.nodeRegistry.unregister(root);
        }
        // Selection resets to the root before the filter is reapplied with false for the closed
        // repositories.
        selectRoot();
        this.repoStore.applyFilter(repositories, this.viewMode, false);
    }

    /**
     * The nodes of the open repositories.
     */
    @NotNull
    public final Set getRootNodes() {
        // LinkedHashSet keeps the item map's iteration order.
        return new LinkedHashSet(getItemMap().values());
    }

    /**
     * The node whose files are listed: the focused one, or for a repository its root directory row.
     */
    @Nullable
    public final RepoNode getFilterRoot() {
        RepoNode node = getFocusedNode();
        // A repository's own node shows the files of its root directory row.
        RepoNode root = node != null && node.getDirectory() == null ? node.getRepositoryRoot() : null;
        // With no focused node the result is null.
        return root != null ? root : node;
    }

    @Nullable
    public final RepoNode findEntry(@NotNull Object root) {
        for (Map.Entry<RepositoryListEntry, RepoNode> entry : (Set<Map.Entry<RepositoryListEntry, RepoNode>>) getItemMap().entrySet()) {
            RepoNode e = entry.getValue();
            // Matches the node value by identity and returns the first match, or null if none.
            if (e.getValue() == root) {
                return e;
            }
        }
        return null;
    }
}
