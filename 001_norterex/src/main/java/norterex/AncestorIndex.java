/*
 * Builds a reverse index of parent links. While a reader walks from the needed commits, each
 * visited commit is recorded as a child of its parents in a ValueCache. An entry holds one child
 * node directly and switches to a list once a second child arrives. The index also keeps the
 * commit whose id equals stopAt, if one is met. forEachChild reads these entries, and walkChildren
 * uses it to visit a start node's descendants in ascending generation order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Maps each parent commit to its children, collected while reading from the given commits.
public class AncestorIndex {
    /**
     * Orders by ascending generation, then commit time, then hex id. If two distinct nodes
     * compared equal, the TreeSet in walkChildren would drop one of them, which the assertion
     * guards against.
     */
    private static final Comparator<CommitNode3> nodeOrder = (a, b) -> {
        final var cmpGenNumber = Integer.compare(a.getGeneration(), b.getGeneration());
        if (cmpGenNumber != 0) {
            return cmpGenNumber;
        }
        final var cmpDate = Long.compare(a.getCommitTime(), b.getCommitTime());
        if (cmpDate != 0) {
            return cmpDate;
        }
        final var cmpId = a.getId().toHexString().compareTo(b.getId().toHexString());
        Assertions.assertTrue(cmpId != 0 || (a == b));
        return cmpId;
    };

    public static AncestorIndex indexChildren(
        @NotNull final Set needed,
        @Nullable final Sha1Digest stopAt,
        final boolean firstParent,
        @NotNull final NodeCacheDelegate cache
    ) throws GitException {
        if (needed == null) throw new IllegalArgumentException("needed == null");
        if (cache == null) throw new IllegalArgumentException("cache == null");
        final var relationships = new ValueCache();
        relationships.containsRange(cache.getRoot());
        // A one-element array lets the lambda store the stop node, because captured locals must be
        // effectively final.
        final var foundRootNode = new CommitNode3[1];
        cache.createReader(needed, (child, parents) -> {
            // Reaching stopAt records that commit and returns false before its parents are looked
            // at, so no links above it are added from this child.
            if (Objects.equals(child.requireId(), stopAt)) {
                foundRootNode[0] = child;
                return false;
            }
            parents.forEachParent(child, (parent, parentIndex, parentCount) -> {
                Assertions.assertTrue(!parent.isMissing());
                // With firstParent set, only the parent at index 0 gets this child; merge parents
                // at index 1 and up are skipped.
                if (firstParent && parentIndex >= 1) {
                    return true;
                }
                // An entry is absent, a single CommitNode3 or a List. For example, parent P
                // reached first from C1 and then from C2 goes from null to C1 to [C1, C2].
                final var oldChildren = relationships.get(parent);
                if (oldChildren == null) {
                    relationships.put(parent, child);
                } else if (oldChildren instanceof CommitNode3) {
                    final var children = new ArrayList<>();
                    children.add(oldChildren);
                    children.add(child);
                    relationships.put(parent, children);
                } else if (oldChildren instanceof List) {
                    ((List) oldChildren).add(child);
                } else {
                    throw new BugException();
                }
                return true;
            });
            return true;
        });
        final var foundRoot = foundRootNode[0];
        // root stays null unless a visited child had the id stopAt.
        return new AncestorIndex(foundRoot, relationships);
    }

    private final CommitNode3 root;
    private final ValueCache childLinks;

    private AncestorIndex(@Nullable final CommitNode3 root, @NotNull final ValueCache childRelationships) {
        if (childRelationships == null) throw new IllegalArgumentException("childRelationships == null");
        this.root = root;
        this.childLinks = childRelationships;
    }

    @Nullable
    public CommitNode3 getRoot() {
        return root;
    }

    /**
     * Passes the children recorded for parent to consumer in the order they were indexed; a parent
     * with no entry produces no calls.
     */
    public void forEachChild(@NotNull final CommitNode3 parent, @NotNull final Consumer consumer) {
        if (parent == null) throw new IllegalArgumentException("parent == null");
        if (consumer == null) throw new IllegalArgumentException("consumer == null");
        final var children = childLinks.get(parent);
        if (children == null) {
            // no children recorded
        } else if (children instanceof CommitNode3) {
            final var child = (CommitNode3) children;
            consumer.accept(child);
        } else if (children instanceof List) {
            for (final var child : (List) children) {
                consumer.accept(child);
            }
        } else {
            throw new BugException();
        }
    }

    /**
     * Visits start and its recorded descendants, lowest generation first. The TreeSet merges a
     * child reached through several parents into one entry. For each node, the consumer gets the
     * node and an Iteration over its direct children.
     */
    public void walkChildren(@NotNull final CommitNode3 start, @NotNull final BiConsumer consumer) {
        if (start == null) throw new IllegalArgumentException("start == null");
        if (consumer == null) throw new IllegalArgumentException("consumer == null");
        final var toVisit = new TreeSet<CommitNode3>(nodeOrder);
        toVisit.add(start);
        while (!toVisit.isEmpty()) {
            final var current = Assertions.requireNotNull(toVisit.pollFirst());
            toVisit.remove(current);
            consumer.accept(current, (Iteration) consumer2 -> forEachChild(current, consumer2));
            // Children are queued only after their parent has been handed to the consumer. If
            // children always have a higher generation than their parents, as CommitWalker
            // asserts, a polled node cannot be queued again.
            forEachChild(current, (Consumer<CommitNode3>) child2 -> toVisit.add(child2));
        }
    }
}
