package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills the nodes of a {@link NodeTable} from the commit-graph on demand. A node that is returned
 * has its parents set; its parents may still be placeholders (data and index only) until they are
 * looked up themselves or visited as parents.
 */
class NodeLookup implements CommitParentProvider {
    @NotNull
    private final NodeTable nodes;
    @NotNull
    private final CommitGraphReader graph;
    @NotNull
    private final SubtreeWalker walker;

    NodeLookup(@NotNull NodeTable nodes, @NotNull CommitGraphReader graph, @NotNull SubtreeWalker walker) {
        this.nodes = nodes;
        this.graph = graph;
        this.walker = walker;
    }

    /**
     * Returns the node with its parents set. An id that is neither in the table nor in the
     * commit-graph gives a missing node.
     */
    @NotNull
    CommitNode3 get(@NotNull Sha1Digest id) throws GitException {
        CommitNode3 node = nodes.get(id);
        if (node != null && node.hasParents()) {
            return node;
        }

        try {
            int position = graph.findPosition(id);
            if (position < 0) {
                // Placeholders are created from graph commits only, so an unknown id has no node yet.
                Assertions.assertTrue(node == null);
                return CommitNode3.fullyInit(nodes.getOrCreate(id));
            }

            CommitGraphEntry info = new CommitGraphEntry();
            graph.readCommit(position, info);
            node = placeholder(id, position, info);

            List<Sha1Digest> parentIds = parentIdsOf(info);
            CommitNode3[] parents = new CommitNode3[parentIds.size()];
            for (int i = 0; i < parents.length; i++) {
                parents[i] = placeholder(parentIds.get(i));
            }

            node.initParents(
                    parents.length >= 1 ? parents[0] : null,
                    parents.length >= 2 ? parents[1] : null,
                    parents.length >= 3 ? Arrays.copyOfRange(parents, 2, parents.length) : null
            );
            return node;
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /**
     * Returns the node only if it is already known with its parents set; nothing is read.
     */
    @Nullable
    CommitNode3 peek(@NotNull Sha1Digest id) {
        CommitNode3 node = nodes.get(id);
        return node != null && node.hasParents() ? node : null;
    }

    /**
     * The node the walk has to use for the given one: a parentless copy for subtree commits.
     */
    @NotNull
    CommitNode3 idOf(@NotNull CommitNode3 node) {
        return walker.resolveNode(node);
    }

    @Override
    public int countParents(@NotNull CommitNode3 node) {
        return walker.countParents(node);
    }

    @Override
    public void forEachParent(@NotNull CommitNode3 node, @NotNull ParentVisitor consumer) throws GitException {
        // Parents are filled before the walker reaches them, as it expects filled parents.
        for (CommitNode3 parent : CommitNode3.parentsOf(node)) {
            if (!parent.hasParents()) {
                get(parent.getId());
            }
        }
        walker.forEachParent(node, consumer);
    }

    @NotNull
    private CommitNode3 placeholder(@NotNull Sha1Digest id) throws IOException {
        CommitNode3 node = nodes.get(id);
        if (node != null && node.getIndex() != Integer.MIN_VALUE) {
            return node;
        }

        int position = graph.findPosition(id);
        if (position < 0) {
            // A parent outside the commit-graph cannot be read here.
            return node != null ? CommitNode3.fullyInit(node) : CommitNode3.fullyInit(nodes.getOrCreate(id));
        }

        CommitGraphEntry info = new CommitGraphEntry();
        graph.readCommit(position, info);
        return placeholder(id, position, info);
    }

    /**
     * Sets data and index of the node from the graph unless they are set already.
     */
    @NotNull
    private CommitNode3 placeholder(@NotNull Sha1Digest id, int position, @NotNull CommitGraphEntry info) {
        CommitNode3 node = nodes.getOrCreate(id);
        if (node.getIndex() == Integer.MIN_VALUE) {
            node.initData(info.getGeneration(), info.getCommitTime(), false);
            node.initIndex(position);
        }
        return node;
    }

    @NotNull
    private static List<Sha1Digest> parentIdsOf(@NotNull CommitGraphEntry info) {
        List<Sha1Digest> parentIds = new ArrayList<>();
        if (info.getFirstParent() != null) {
            parentIds.add(info.getFirstParent());
        }
        if (info.getParents() != null) {
            parentIds.addAll((List<Sha1Digest>) info.getParents());
        }
        else if (info.getSecondParent() != null) {
            parentIds.add(info.getSecondParent());
        }
        return parentIds;
    }
}
