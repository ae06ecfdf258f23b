package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node of the repositories tree: the root, a group or a repository. A tree made by forLocator takes
 * the children of the root and of the groups from the locator on every call and keeps one node per
 * group or repository, so a node stays the same while its item moves between groups. A filtered
 * copy keeps the children it was copied with.
 */
public final class RepoNode {
    @Nullable
    private final RepositoryLocator locator;
    /**
     * The nodes of a locator tree by item, shared by all its nodes.
     */
    private final Map nodesByItem;
    @Nullable
    private final NamedNode item;
    @Nullable
    private RepoNode parent;
    private final List children = new ArrayList();
    /**
     * What an open repository shows, set while it is open.
     */
    @Nullable
    private Object value;

    /**
     * An empty root, to be filled by copyFiltered.
     */
    public RepoNode() {
        this(null, new HashMap(), null);
    }

    private RepoNode(@Nullable RepositoryLocator locator, @NotNull Map nodesByItem, @Nullable NamedNode item) {
        this.locator = locator;
        this.nodesByItem = nodesByItem;
        this.item = item;
    }

    /**
     * The root of the groups and repositories of the locator.
     */
    @NotNull
    public static RepoNode forLocator(@NotNull RepositoryLocator locator) {
        return new RepoNode(locator, new HashMap(), null);
    }

    @Nullable
    public Repository2 getRepository() {
        return item instanceof Repository2 ? (Repository2) item : null;
    }

    @Nullable
    public ExpandableNode getExpandable() {
        return item instanceof ExpandableNode ? (ExpandableNode) item : null;
    }

    /**
     * The group or repository; null for the root.
     */
    @Nullable
    public NamedNode getNamedNode() {
        return item;
    }

    /**
     * The name of the group or repository; empty for the root.
     */
    @NotNull
    public String getName() {
        return item != null ? item.getName() : "";
    }

    /**
     * The groups above this node, the top group first.
     */
    @NotNull
    public List getPath() {
        LinkedList path = new LinkedList();
        for (RepoNode node = parent; node != null; node = node.parent) {
            if (node.item instanceof ExpandableNode) {
                path.addFirst(node.item);
            }
        }
        return path;
    }

    @Nullable
    public RepoNode getParent() {
        return parent;
    }

    /**
     * Groups and repositories in no particular order; repositories have no children.
     */
    @NotNull
    public List getChildren() {
        if (locator != null) {
            refreshChildren(locator);
        }
        return new ArrayList(children);
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    public void setValue(@Nullable Object value) {
        this.value = value;
    }

    /**
     * Drops the value of a repository that was closed.
     */
    public void close() {
        value = null;
    }

    /**
     * Replaces the children of this node by copies of the source's children: repositories that the
     * filter accepts and groups that contain such a repository, at any depth.
     */
    public void copyFiltered(@NotNull RepoNode source, @NotNull Predicate filter) {
        children.clear();
        for (RepoNode child : (List<RepoNode>) source.getChildren()) {
            RepoNode copy = new RepoNode(null, nodesByItem, child.item);
            copy.value = child.value;
            Repository2 repository = child.getRepository();
            if (repository != null) {
                if (!filter.test(repository)) {
                    continue;
                }
            }
            else {
                copy.copyFiltered(child, filter);
                if (copy.children.isEmpty()) {
                    continue;
                }
            }
            copy.parent = this;
            children.add(copy);
        }
    }

    @Override
    public String toString() {
        return item != null ? item.toString() : "<root>";
    }

    private void refreshChildren(@NotNull RepositoryLocator locator) {
        ExpandableNode group = getExpandable();
        // Only the root and the groups that the locator still holds have children.
        if (item != null && (group == null || !locator.getGroups().contains(group))) {
            children.clear();
            return;
        }

        Set items = new LinkedHashSet();
        items.addAll(locator.getSubgroups(group));
        items.addAll(locator.getRepositoriesIn(group));
        children.clear();
        for (NamedNode childItem : (Set<NamedNode>) items) {
            RepoNode child = (RepoNode) nodesByItem.get(childItem);
            if (child == null) {
                child = new RepoNode(locator, nodesByItem, childItem);
                nodesByItem.put(childItem, child);
            }
            child.parent = this;
            children.add(child);
        }
    }
}
