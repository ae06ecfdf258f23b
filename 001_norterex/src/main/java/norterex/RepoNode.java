package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node of the repositories tree: the root, a group, a repository or a directory row of an open
 * repository. A tree made by forLocator takes the children of the root and of the groups from the
 * locator on every call and keeps one node per group or repository, so a node stays the same while
 * its item moves between groups. A filtered copy keeps the children it was copied with. An open
 * repository has its root directory row as its only child; directory rows hold the directory's
 * model entry, its files and its subdirectory rows by name.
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
     * The directory of a directory row; null for the other nodes.
     */
    @Nullable
    private final FsPath directory;
    @NotNull
    private final String directoryName;
    private final Map childrenByName = new LinkedHashMap();
    @Nullable
    private RootVcsNode entry;
    private Collection files = Collections.emptyList();
    /**
     * The root directory row of a repository, made on first use and dropped when it is closed.
     */
    @Nullable
    private RepoNode rootDirectory;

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
        this.directory = null;
        this.directoryName = "";
    }

    private RepoNode(@NotNull FsPath directory, @NotNull String name, @NotNull Map nodesByItem) {
        this.locator = null;
        this.nodesByItem = nodesByItem;
        this.item = null;
        this.directory = directory;
        this.directoryName = name;
    }

    /**
     * The root of the groups and repositories of the locator.
     */
    @NotNull
    public static RepoNode forLocator(@NotNull RepositoryLocator locator) {
        return new RepoNode(locator, new HashMap(), null);
    }

    @Nullable
    public RepositoryListEntry getRepository() {
        return item instanceof RepositoryListEntry ? (RepositoryListEntry) item : null;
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
     * The name of the group, repository or directory; empty for the root.
     */
    @NotNull
    public String getName() {
        return item != null ? item.getName() : directoryName;
    }

    /**
     * The directory of a directory row; null for the other nodes.
     */
    @Nullable
    public FsPath getDirectory() {
        return directory;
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
     * Groups and repositories in no particular order; an open repository has its root directory row
     * and a directory row its subdirectory rows.
     */
    @NotNull
    public List getChildren() {
        if (locator != null) {
            refreshChildren(locator);
        }
        return new ArrayList(children);
    }

    /**
     * What an open repository shows; for a directory row, its model entry.
     */
    @Nullable
    public Object getValue() {
        return value != null ? value : entry;
    }

    public void setValue(@Nullable Object value) {
        this.value = value;
    }

    /**
     * Drops the value and the directory rows of a repository that was closed.
     */
    public void close() {
        value = null;
        rootDirectory = null;
    }

    /**
     * The root directory row of this repository, made on first use.
     */
    @NotNull
    public RepoNode getRootDirectory() {
        if (rootDirectory == null) {
            rootDirectory = new RepoNode(FsPath.ROOT, getName(), nodesByItem);
            rootDirectory.parent = this;
        }
        return rootDirectory;
    }

    /**
     * The root directory row of the repository that this node is or lies in: for a repository its
     * root directory row once made, for a directory row the topmost directory row above it; null
     * for the root and the groups.
     */
    @Nullable
    public RepoNode getRepositoryRoot() {
        if (directory == null) {
            return getRepository() != null ? rootDirectory : null;
        }
        RepoNode node = this;
        while (node.parent != null && node.parent.directory != null) {
            node = node.parent;
        }
        return node;
    }

    /**
     * Adds the directory rows from the one holding the entry up to the repository's root directory
     * row, deepest first, and returns the list; null when the entry lies in no directory row of this
     * node's repository.
     */
    @Nullable
    public List collectPath(@NotNull ReadOnlyVcsNode entry, @NotNull List path) {
        RepoNode root = getRepositoryRoot();
        if (root == null || root.entry == null || !Objects.equals(root.entry.getRepository(), entry.getRepository())) {
            return null;
        }
        FsPath entryDirectory = entry.getPath().getParent();
        if (entryDirectory == null || !root.collectRows(entryDirectory, path)) {
            return null;
        }
        return path;
    }

    @Nullable
    public RootVcsNode getEntry() {
        return entry;
    }

    public void setEntry(@Nullable RootVcsNode entry) {
        this.entry = entry;
    }

    /**
     * The files of a directory row.
     */
    @NotNull
    public List getEntries() {
        return new ArrayList(files);
    }

    public void setFiles(@NotNull Collection files) {
        this.files = files;
    }

    @Nullable
    public RepoNode findChild(@NotNull String name) {
        return (RepoNode) childrenByName.get(name);
    }

    /**
     * Adds a subdirectory row to this directory row.
     */
    @NotNull
    public RepoNode addChild(@NotNull FsPath path, @NotNull String name) {
        RepoNode child = new RepoNode(path, name, nodesByItem);
        child.parent = this;
        childrenByName.put(name, child);
        children.add(child);
        return child;
    }

    /**
     * Keeps only the given rows as children of this directory row; rows not among them are dropped.
     */
    public void setChildren(@NotNull Set children) {
        childrenByName.values().retainAll(children);
        this.children.retainAll(children);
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
            RepositoryListEntry repository = child.getRepository();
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

    /**
     * Adds the rows from the directory row of the given directory up to this row, deepest first.
     */
    private boolean collectRows(@NotNull FsPath entryDirectory, @NotNull List path) {
        if (!entryDirectory.equals(directory)) {
            boolean found = false;
            for (RepoNode child : (List<RepoNode>) children) {
                if (child.collectRows(entryDirectory, path)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        path.add(this);
        return true;
    }

    private void refreshChildren(@NotNull RepositoryLocator locator) {
        ExpandableNode group = getExpandable();
        // Only the root and the groups that the locator still holds have groups and repositories as
        // children; an open repository has its root directory row.
        if (item != null && (group == null || !locator.getGroups().contains(group))) {
            children.clear();
            if (rootDirectory != null && group == null) {
                children.add(rootDirectory);
            }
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
