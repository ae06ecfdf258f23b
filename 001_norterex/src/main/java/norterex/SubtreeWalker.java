/*
 * Supplies commit parents to graph walks and can cut history at a fixed set of commit ids, such as
 * the repository's shallow commits. A listed node that still has parents is replaced by a copy
 * with the same id, generation, time and index, whose parents are initialized to null. With an
 * empty set, parents pass through unchanged. In both modes a missing parent raises
 * MissingNodeException.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeWalker implements CommitParentProvider {

    private static final Logger2 LOG = Log.getLogger("git.node.cache");

    public static @NotNull SubtreeWalker forRepository(@NotNull GitRepository repo) {
        return new SubtreeWalker(repo.getShallowCommits());
    }

    public static SubtreeWalker forSubtrees(@NotNull Set shallowCommits) {
        return new SubtreeWalker(shallowCommits);
    }

    /**
     * Null when the set is empty, which selects the pass-through paths.
     */
    private final Set subtrees;
    /**
     * Maps each source node to the copy handed out for it.
     */
    private final Map copies;
    private final ParentNodeVisitor visitor;
    /**
     * Holds the consumer of the current forEachParent call, which visitor reads. Calls must not
     * nest, since an inner call replaces it.
     */
    private ParentVisitor consumer;

    private SubtreeWalker(@NotNull Set subtrees) {
        copies = new HashMap<>();
        this.subtrees = subtrees.size() > 0 ? subtrees : null;

        // Built once and reused for every call, forwarding each parent through resolveNode.
        this.visitor = (parent, gen, idx) -> {
            if (parent.isMissing()) {
                throw new MissingNodeException(parent);
            }
            return consumer.consume(resolveNode(parent), gen, idx);
        };
    }

    @Override
    public int countParents(@NotNull CommitNode3 node) {
        if (subtrees == null) {
            return node.countParents();
        }

        checkNode(node);
        return node.countParents();
    }

    @Override
    public void forEachParent(@NotNull CommitNode3 node, @NotNull ParentVisitor consumer) throws GitException {
        if (subtrees == null) {
            node.forEachParent((i, gen, idx) -> {
                Assertions.assertTrue(i.hasParents(), () -> "node=" + node.getId() + ";parent=" + i.getId());
                // A missing parent is logged with the child that reached it before the walk is
                // aborted.
                if (i.isMissing()) {
                    LOG.error("Parent " + i + " missing, reached by " + node);
                    throw new MissingNodeException(i);
                }
                return consumer.consume(i, gen, idx);
            });
            return;
        }

        this.consumer = consumer;

        checkNode(node);
        node.forEachParent(visitor);
    }

    @Override
    public int hashCode() {
        return subtrees != null ? subtrees.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Two walkers are equal when they cut at the same ids, and the copies they have made are
        // ignored.
        return obj != null && obj.getClass() == getClass()
            && Objects.equals(subtrees, ((SubtreeWalker) obj).subtrees);
    }

    public @Nullable CommitNode3 findNode(@NotNull Sha1Digest source, @NotNull NodeSource nodeSource) {
        // A null from peekNode is passed on as null.
        CommitNode3 sourceNode = nodeSource.peekNode(source);
        return sourceNode != null ? resolveNode(sourceNode) : null;
    }

    @Nullable CommitNode3 mapNode(@Nullable CommitNode3 sourceNode) {
        return sourceNode != null ? resolveNode(sourceNode) : null;
    }

    @NotNull CommitNode3 resolveNode(@NotNull CommitNode3 sourceNode) {
        if (subtrees != null && subtrees.contains(sourceNode.requireId())) {
            if (sourceNode.countParents() != 0) {
                // subtree node has parents initialized don't use directly. create a copy
                // we need exactly one copy per graph node.
                CommitNode3 copy = CommitNode3.of(sourceNode.requireId());
                copy.initData(sourceNode.getGeneration(), sourceNode.getCommitTime(), false);
                copy.initIndex(sourceNode.getIndex());
                copy.initParents(null, null, null);

                // A fresh copy is built on every call only to assert that the cached copy still
                // matches it.
                CommitNode3 seen = (CommitNode3) copies.get(sourceNode);
                if (seen != null) {
                    Assertions.assertTrue(CommitNode3.sameContent(seen, copy));
                    return seen;
                }

                copies.put(sourceNode, copy);
                return copy;
            }
        }
        return sourceNode;
    }

    public int size() {
        return subtrees != null ? subtrees.size() : 0;
    }

    private void checkNode(@NotNull CommitNode3 node) {
        if (subtrees == null) {
            return;
        }
        if (!subtrees.contains(node.getId())) {
            return;
        }
        // A listed node must already have no parents and must not be one that was replaced by a
        // copy.
        Assertions.assertTrue(node.countParents() == 0);
        Assertions.assertTrue(!copies.containsKey(node));
    }
}
