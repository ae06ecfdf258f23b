/*
 * Turns a set of refs and the configured remotes into an ordered, flattened list of display nodes
 * for a branch and tag view. buildFlat emits the remote nodes, then one leaf per ref. buildTree
 * first builds a node tree under a RootNode with category, remote and directory-group nodes, then
 * walks it depth-first, sorting each node's children on the way, and keeps the visit order. Node
 * kinds are small integers assigned in declaration order and act as the fallback sort key; a
 * boolean property chooses whether leaves indent by tree depth or align in one column.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefTree {

    private static final BooleanProperty treeLikeIndentProp = new TreeIndentProp();

    /**
     * Kinds are handed out by pre-increment in declaration order, so local is 1, ref 2, group 3,
     * remote 4, tags 5 and others 6, while the root uses 0. The counter must be declared before
     * them so that these initialisers start from 0.
     */
    private static int kindCounter = 0;
    private static final int localKind = ++kindCounter;
    static final int refKind = ++kindCounter;
    static final int groupKind = ++kindCounter;
    static final int remoteKind = ++kindCounter;
    private static final int tagsKind = ++kindCounter;
    private static final int othersKind = ++kindCounter;

    @NotNull
    private final List nodes;

    public static RefTree buildFlat(@NotNull List refs, @NotNull RemoteConfig branchIndex) {
        if (refs == null) {
            nullCheckFailed(0);
        }
        if (branchIndex == null) {
            nullCheckFailed(1);
        }
        RootNode root = new RootNode();
        List nodes = new ArrayList<>();
        // Remotes are ordered by compareRemotes, which sets origin apart from the rest before
        // comparing names as text.
        List<Remote> remotes = branchIndex.getRemotes().stream()
                .sorted((r1, r2) -> RefTree.compareRemotes(r1.asRefName(), r2.asRefName()))
                .toList();
        for (Remote remote : remotes) {
            nodes.add(new RemoteNode(remote, root));
        }
        // Refs keep the caller's list order; each leaf sits at depth 0 under the root and shows
        // its full name without the remote part.
        for (ReferenceItem ln : (List<ReferenceItem>) refs) {
            nodes.add(new RefLeafNode(ln, RefTree.nameOf(ln), 0, root));
        }
        return new RefTree(nodes);
    }

    public static RefTree buildTree(@NotNull Set refs, @NotNull RemoteConfig branchIndex, @NotNull Comparator comparator) {
        if (refs == null) {
            nullCheckFailed(2);
        }
        if (branchIndex == null) {
            nullCheckFailed(3);
        }
        if (comparator == null) {
            nullCheckFailed(4);
        }
        RootNode root = new RootNode();
        NamedGroupNode localBranchesNode = new NamedGroupNode("Local Branches", RefTree.localKind, root);
        NamedGroupNode tagsNode = new NamedGroupNode("Tags", RefTree.tagsKind, root);
        NamedGroupNode othersNode = new NamedGroupNode("Others", RefTree.othersKind, root);
        HashMap<RefName, RemoteNode> remoteNodes = new HashMap<>();
        HashMap<FsPath, RefGroupNode> uniqueGroups = new HashMap<>();
        HashSet<RefLeafNode> nodes = new HashSet<>();
        HashMap<ReferenceItem, RefTreeNode> lnToParentNode = new HashMap<>();
        int maxDepth = 0;
        // The first pass picks each ref's parent: one shared RemoteNode per configured remote
        // name, Others for a remote with no configuration, Tags for tags, and Local Branches for
        // everything else. Parents are recorded so that the second pass can set leaf depth from
        // the deepest one.
        for (ReferenceItem ln : (Set<ReferenceItem>) refs) {
            RefTreeNode parent;
            CommitRef3 br = ln.getRef();
            if (br.hasRemote()) {
                RefName remote = Assertions.requireNotNull(br.getRemote());
                Remote remoteConfig = branchIndex.findRemote(remote);
                if (remoteConfig != null) {
                    parent = remoteNodes.computeIfAbsent(remote, key -> new RemoteNode(remoteConfig, root));
                } else {
                    parent = othersNode;
                }
            } else if (br.isTag()) {
                parent = tagsNode;
            } else {
                parent = localBranchesNode;
            }
            FsPath repoPath = FsPath.fromPath(br.getNameWithoutRemote());
            FsPath refPath = FsPath.fromPath(br.getFullName());
            // A ref inside a directory goes under a single group node for its whole parent path,
            // so feature/ui/login goes under the group feature/ui. Groups are keyed by the parent
            // of the full name, so two refs share a group only when their full names have the same
            // parent.
            parent = RefTree.groupFor(parent, repoPath.requireParent(), refPath.requireParent(), uniqueGroups);
            lnToParentNode.put(ln, parent);
            maxDepth = Math.max(maxDepth, parent.depth);
        }
        // Read once per build, so a changed option takes effect on the next build.
        boolean treeLikeIndent = treeLikeIndentProp.getValueSynchronized();
        for (ReferenceItem ln : (Set<ReferenceItem>) refs) {
            RefTreeNode parent = lnToParentNode.get(ln);
            // Example: Local Branches at depth 0 and a group at depth 1 make maxDepth 1. With
            // tree-like indent, a top-level local branch gets depth 1 and a branch in the group
            // gets depth 2; otherwise both get 2. Either way the leaf is deeper than its parent,
            // as RefTreeNode requires.
            nodes.add(new RefLeafNode(ln, RefTree.shortNameOf(ln), treeLikeIndent ? parent.depth + 1 : maxDepth + 1, parent));
        }
        // Orders siblings: two leaves by the caller's comparator, two groups by path hierarchy,
        // and two remotes by compareRemotes. Any other pair is ordered by kind, so under one
        // parent leaves (kind 2) come before groups (3), and at the top Local Branches come first,
        // then remotes, then Tags, then Others.
        Comparator sorter = (Comparator<RefTreeNode>) (node1, node2) -> {
            if (node1 instanceof RefLeafNode) {
                RefLeafNode n1 = (RefLeafNode)node1;
                if (node2 instanceof RefLeafNode) {
                    RefLeafNode n2 = (RefLeafNode)node2;
                    return comparator.compare(n1.ref, n2.ref);
                }
            }
            if (node1 instanceof RefGroupNode) {
                RefGroupNode n1 = (RefGroupNode)node1;
                if (node2 instanceof RefGroupNode) {
                    RefGroupNode n2 = (RefGroupNode)node2;
                    return FsPathComparator.hierarchy.compare(n1.group, n2.group);
                }
            }
            if (node1 instanceof RemoteNode) {
                RemoteNode n1 = (RemoteNode)node1;
                if (node2 instanceof RemoteNode) {
                    RemoteNode n2 = (RemoteNode)node2;
                    return RefTree.compareRemotes(n1.remote.asRefName(), n2.remote.asRefName());
                }
            }
            return Comparators.compareInts(node1.kind, node2.kind);
        };
        // remotes without any ref still get a node below the root
        for (Remote remote : branchIndex.getRemotes()) {
            if (remoteNodes.containsKey(remote.asRefName())) continue;
            new RemoteNode(remote, root);
        }
        ArrayList<RefTreeNode> allNodes = new ArrayList<>();
        // The walk adds the root first, so it is removed from the list afterwards.
        RefTree.flatten(root, sorter, allNodes);
        allNodes.remove(root);
        return new RefTree(allNodes);
    }

    private RefTree(@NotNull List nodes) {
        if (nodes == null) {
            nullCheckFailed(5);
        }
        // List.copyOf makes the stored node list unmodifiable and rejects null elements.
        this.nodes = List.copyOf(nodes);
    }

    @NotNull
    public List getNodes() {
        List list = this.nodes;
        if (list == null) {
            nullCheckFailed(6);
        }
        return list;
    }

    /**
     * Pre-order walk: each node is added before its children, and those children are sorted in
     * place first. A category node with no children is skipped; empty remote and group nodes are
     * kept.
     */
    private static void flatten(RefTreeNode parent, Comparator comparator, List nodes) {
        if (parent instanceof NamedGroupNode && ((NamedGroupNode)parent).children.isEmpty()) {
            return;
        }
        nodes.add(parent);
        parent.sortChildren(comparator);
        for (RefTreeNode child : (List<RefTreeNode>) parent.children) {
            RefTree.flatten(child, comparator, nodes);
        }
    }

    /**
     * Returns the group node for a ref's directory, or the category or remote parent itself when
     * the ref name has no directory part. A group created the first time a full-name parent is
     * seen is reused for every later ref with that same parent.
     */
    @NotNull
    private static RefTreeNode groupFor(@NotNull RefTreeNode parent, @NotNull FsPath groupParent, @NotNull FsPath refPath, @NotNull Map uniqueGroups) {
        if (parent == null) {
            nullCheckFailed(7);
        }
        if (groupParent == null) {
            nullCheckFailed(8);
        }
        if (refPath == null) {
            nullCheckFailed(9);
        }
        if (uniqueGroups == null) {
            nullCheckFailed(10);
        }
        if (groupParent.isRoot()) {
            if (parent == null) {
                nullCheckFailed(11);
            }
            return parent;
        }
        RefGroupNode group = (RefGroupNode) uniqueGroups.get(refPath);
        if (group != null) {
            if (group == null) {
                nullCheckFailed(12);
            }
            return group;
        }
        group = new RefGroupNode(groupParent, parent);
        uniqueGroups.put(refPath, group);
        if (group == null) {
            nullCheckFailed(13);
        }
        return group;
    }

    /**
     * Places origin on one side of all other remotes, using compareBooleans on an exact name
     * match, then falls back to plain string order of the names.
     */
    private static int compareRemotes(@NotNull RefName r1, @NotNull RefName r2) {
        int cmp;
        if (r1 == null) {
            nullCheckFailed(14);
        }
        if (r2 == null) {
            nullCheckFailed(15);
        }
        if ((cmp = Comparators.compareBooleans("origin".equals(r1.toText()), "origin".equals(r2.toText()))) != 0) {
            return cmp;
        }
        return r1.toText().compareTo(r2.toText());
    }

    /**
     * Returns the last path segment of the name without remote, so feature/ui/login gives login. A
     * name with no slash is used whole, because lastIndexOf returns -1.
     */
    @NotNull
    private static FsPath shortNameOf(@NotNull ReferenceItem ln) {
        if (ln == null) {
            nullCheckFailed(16);
        }
        String s = ln.getRef().getNameWithoutRemote();
        FsPath repoPath = FsPath.fromPath(s.substring(s.lastIndexOf("/") + 1));
        if (repoPath == null) {
            nullCheckFailed(17);
        }
        return repoPath;
    }

    @NotNull
    private static FsPath nameOf(@NotNull ReferenceItem ln) {
        if (ln == null) {
            nullCheckFailed(18);
        }
        FsPath repoPath = FsPath.fromPath(ln.getRef().getNameWithoutRemote());
        if (repoPath == null) {
            nullCheckFailed(19);
        }
        return repoPath;
    }

    /**
     * Chooses the message and exception type for a failed check. Codes for return values (6, 11,
     * 12, 13, 17, 19) throw IllegalStateException with no argument; all other codes throw
     * IllegalArgumentException naming the parameter position.
     */
    private static void nullCheckFailed(int n) {
        String fmt;
        Object[] args;
        switch (n) {
            case 6:
            case 11:
            case 12:
            case 13:
            case 17:
            case 19:
                fmt = "@NotNull method must not return null";
                break;
            default:
                fmt = "Argument %s for @NotNull parameter must not be null";
        }
        switch (n) {
            case 6:
            case 11:
            case 12:
            case 13:
            case 17:
            case 19:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
        }
        switch (n) {
            case 1:
            case 3:
            case 8:
            case 15:
                args[0] = "1";
                break;
            case 4:
            case 9:
                args[0] = "2";
                break;
            case 10:
                args[0] = "3";
                break;
            case 6:
            case 11:
            case 12:
            case 13:
            case 17:
            case 19:
                break;
            default:
                args[0] = "0";
        }
        String fmt2 = String.format(fmt, args);
        switch (n) {
            case 6:
            case 11:
            case 12:
            case 13:
            case 17:
            case 19:
                throw new IllegalStateException(fmt2);
            default:
                throw new IllegalArgumentException(fmt2);
        }
    }

}
