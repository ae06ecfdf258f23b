/*
 * Works out, for each commit node, which subtree entries apply to it and at which prefixes.
 * collectSubtrees takes only entries not seen before, seeds their subtree commits and walks toward
 * ancestors to spread prefix values. visitNode then records the visit order until every known root
 * is reached. finish folds values and parent prefix maps in reverse of that order, marks nodes
 * whose ancestry is fully handled and drops prefixes that refer to themselves. State lasts across
 * rounds, and visitNode and finish do nothing until collectSubtrees has run.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**  Collects subtree information of commit nodes.
 */
public class SubtreeCollector {

    private static final boolean DEBUG = DebugFlags.isExpensiveCheckEnabled();
    private static final Logger2 LOG = Log.getLogger("git.subtrees");

    /**
     * A single counter shared by every RefMap combine and merge call.
     */
    private final long[] counter = new long[1];

    /**
     * A per-node Boolean written by finish. visitNode stops at any node holding TRUE.
     */
    private final ValueCache flags = new ValueCache();
    /**
     * Prefixes found to be self-referring. hasSubtree answers false for them, and their entries
     * are marked modified.
     */
    private final Set ignoredPrefixes = new HashSet<>();
    /**
     * Per-node PrefixInfo. It stays null until the first round that has entries, and it is created
     * together with seenRefs, values, refPrefixes, processed and byCommitId.
     */
    private @Nullable ValueCache nodeValues;
    /**
     * Entries already consumed, so later rounds only handle new ones.
     */
    private @Nullable Set seenRefs;
    /**
     * Every PrefixInfo produced by mergeValues. verify checks that each node value is among them.
     */
    private @Nullable Set values;
    /**
     * Root nodes reached by any walk so far. Each round starts pending from a copy of this set.
     */
    private @Nullable Set processed;
    /**
     * Holds, per node, either one SubtreeEntry or a RefMap keyed by prefix.
     */
    private @Nullable ValueCache refPrefixes;
    private @Nullable List order;
    private @Nullable Set pending;
    /**
     * Keyed by the subtree commit id of each new entry in this round.
     */
    private @Nullable Map byMergeCommit;
    /**
     * Keyed by the merge commit id of each entry, and kept across rounds.
     */
    private @Nullable Map byCommitId;
    /**
     * Raised on every walk step and every accepted visit. copyOf carries it over so a new
     * collector keeps counting from the old one.
     */
    private long version;

    public static SubtreeCollector create() {
        return new SubtreeCollector();
    }

    public static SubtreeCollector copyOf(@NotNull SubtreeCollector copy) {
        SubtreeCollector collector = new SubtreeCollector();
        collector.version = copy.version;
        return collector;
    }

    private SubtreeCollector() {
    }

    public @NotNull PrefixSource lookup(@NotNull CommitNode3 node) {
        // A missing node, or a collector that has never seen entries, gives the empty source.
        if (nodeValues != null && !node.isMissing()) {
            PrefixInfo info = (PrefixInfo) nodeValues.get(node);
            PrefixSource source = info != null ? info : PrefixSource.EMPTY;
            return source;
        }
        return PrefixSource.EMPTY;
    }

    public @NotNull Set getPrefixes() {
        return values != null ? Collections.unmodifiableSet(values) : Collections.emptySet();
    }

    public boolean hasSubtree(@NotNull CommitNode3 node, @NotNull FsPath prefix) {
        if (refPrefixes == null || ignoredPrefixes.contains(prefix)) {
            return false;
        }

        var item = refPrefixes.get(node);
        if (item == null) {
            return false;
        }
        // A single entry matches only its own prefix, while a RefMap matches any of its keys.
        if (item instanceof SubtreeEntry) {
            return Objects.equals(((SubtreeEntry) item).getPrefix(), prefix);
        }
        if (item instanceof RefMap) {
            return ((RefMap) item).getKeys().contains(prefix);
        }
        throw new BugException();
    }

    public void collectSubtrees(@NotNull NodeSource nodeSource
        , @NotNull NodeIndexRange range
        , @NotNull SubtreeCache subtreeCache
        , @NotNull Set startNodes) throws GitException {

        // flags, and below it nodeValues and refPrefixes, are given the range before any node in
        // it is read or written.
        flags.containsRange(range);

        var refs = subtreeCache.getEntries();
        // When nothing was ever collected and there is nothing to add, the per-round state is
        // dropped and the collector stays inactive.
        if (seenRefs == null && refs.isEmpty()) {
            nodeValues = null;
            byMergeCommit = byCommitId = null;
            processed = null;
            order = null;
            pending = null;
            return;
        }

        if (nodeValues == null) {
            nodeValues = new ValueCache();
            seenRefs = new HashSet<>();
            values = new HashSet<>();
            refPrefixes = new ValueCache();
            processed = new HashSet<>();
            byCommitId = new HashMap<>();
        }
        else {
            Assertions.requireNotNull(seenRefs);
            Assertions.requireNotNull(values);
            Assertions.requireNotNull(refPrefixes);
            Assertions.requireNotNull(processed);
            Assertions.requireNotNull(byCommitId);
        }

        nodeValues.containsRange(range);
        refPrefixes.containsRange(range);
        byMergeCommit = new HashMap<>();
        order = new ArrayList<>();
        // Roots found in earlier rounds must be revisited, so pending starts from all of them.
        pending = new HashSet<>(processed);

        var prev = seenRefs;
        // seenRefs.add returns true only for entries not seen before, so this keeps just the new
        // ones and records them at the same time.
        List rangeRefs = (List) refs.stream().filter(ref -> prev.add(ref)).collect(Collectors.toList());
        if (rangeRefs.isEmpty()) {
            // With no new entries, order stays empty, so finish changes nothing this round.
            return;
        }

        for (SubtreeEntry ref : (List<SubtreeEntry>) rangeRefs) {
            var refInfo = PrefixInfo.of(ref);
            // Several entries for the same commit merge without overwrite, so the first one given
            // for a prefix is kept.
            byMergeCommit.compute(ref.getSubtreeCommit(), (BiFunction<Sha1Digest, PrefixInfo, PrefixInfo>) (k, v) -> v == null ? refInfo : PrefixInfo.merge(v, refInfo, false, false));
            byCommitId.compute(ref.getMergeCommit(), (BiFunction<Sha1Digest, PrefixInfo, PrefixInfo>) (k, v) -> v == null ? refInfo : PrefixInfo.merge(v, refInfo, false, false));
        }

        // Ids still to be reached. The callback keeps returning true while any remain.
        Set nodes = new HashSet<>(byMergeCommit.keySet());

        nodeSource.walk(startNodes, (node, visitor) -> {
            nodes.remove(node.getId());
            version++;
            PrefixInfo refInfo = (PrefixInfo) byMergeCommit.get(node.getId());
            if (refInfo != null) {
                // A subtree commit's own entries overwrite any value it inherited earlier at the
                // same prefix.
                nodeValues.put(node, mergeValues((PrefixInfo) nodeValues.get(node), refInfo, false, true));
            }
            PrefixInfo nodeInfo = (PrefixInfo) nodeValues.get(node);
            if (nodeValues.get(node) != null) {
                // A node with a value and no parents becomes a root for visitNode. Otherwise its
                // value is pushed into each parent without overwrite, and that parent joins the
                // ids still to reach.
                if (visitor.countParents(node) == 0) {
                    processed.add(node);
                    pending.add(node);
                }
                else {
                    visitor.forEachParent(node, (parent, gen, idx) -> {
                        nodeValues.put(parent, mergeValues((PrefixInfo) nodeValues.get(parent), nodeInfo, false, false));
                        nodes.add(parent.getId());
                        return true;
                    });
                }
            }

            return nodes.size() > 0;
        });
    }

    public CheckMode visitNode(@NotNull CommitNode3 node) {
        if (order == null || pending == null) {
            return CheckMode.stop;
        }

        // A marked node's ancestors were all marked in an earlier finish, so the visit goes no
        // further.
        if (Boolean.TRUE.equals(flags.get(node))) {
            return CheckMode.stop;
        }

        version++;

        order.add(node);
        pending.remove(node);
        // The visit stops once every pending root has been reached.
        return pending.size() > 0 ? CheckMode.regular : CheckMode.stop;
    }

    public void finish() throws GitException {
        if (nodeValues == null || seenRefs == null || values == null
            || refPrefixes == null || order == null || byCommitId == null || byMergeCommit == null) {
            return;
        }

        // In reverse order, each node is folded after any of its parents that were visited later
        // than it.
        Collections.reverse(order);
        for (CommitNode3 node : (List<CommitNode3>) order) {
            PrefixInfo refInfo = (PrefixInfo) byMergeCommit.get(node.getId());
            // Entries whose subtree commit is this node become its own prefix map, added to
            // whatever map it already had.
            if (refInfo != null) {
                Object metaInfo = null;
                for (ProvisionalRef ref : refInfo.refs) {
                    metaInfo = combineValues(metaInfo, ref.ref);
                }

                refPrefixes.put(node, combineValues(metaInfo, refPrefixes.get(node)));
            }

            // The flag starts true and stays true only if every non-missing parent is marked, so a
            // node with no such parent is marked as well.
            BooleanFlag cancelFlag = new BooleanFlag(true);
            node.forEachParent((parent, gen, idx) -> {
                if (parent.isMissing()) {
                    return true;
                }

                // Subtree values follow only the first parent and arrive as provisional, while
                // prefix maps come from every parent.
                if (gen == 0) {
                    nodeValues.put(node, mergeValues((PrefixInfo) nodeValues.get(node), (PrefixInfo) nodeValues.get(parent), true, false));
                }
                refPrefixes.put(node, combineValues(refPrefixes.get(node), refPrefixes.get(parent)));
                cancelFlag.setValue(cancelFlag.getValue() && Boolean.TRUE.equals(flags.get(parent)));
                return true;
            });

            if (cancelFlag.getValue()) {
                flags.put(node, Boolean.TRUE);
            }
        }

        // A prefix is self-referring when a merge commit already has it active in its own value
        // while also merging an entry at that prefix.
        Set selfReferring = new HashSet<>();
        for (CommitNode3 node : (List<CommitNode3>) order) {
            var refInfo = (PrefixInfo) byCommitId.get(node.getId());
            if (refInfo == null) {
                continue;
            }
            var prefixes = refInfo.getPrefixes();

            for (SubtreeEntry ref : (List<SubtreeEntry>) getActivePrefixes(node)) {
                var refPrefix = ref.getPrefix();
                if (prefixes.contains(refPrefix)) {
                    LOG.warn("Self-referring subtree " + refPrefix + " detected at " + node.getId() + ".");
                    selfReferring.add(refPrefix);
                }
            }
        }

        if (selfReferring.size() >= 1) {
            ignoredPrefixes.addAll(selfReferring);
            // Matching entries are marked modified in place rather than removed, so getPrefixes
            // and getActivePrefixes skip them while the values stay the same objects recorded in
            // values.
            nodeValues.transform((Function<PrefixInfo, PrefixInfo>) curVal -> {
                if (curVal == null) {
                    return curVal;
                }
                for (ProvisionalRef ref : curVal.refs) {
                    if (ignoredPrefixes.contains(ref.ref.getPrefix())) {
                        ref.modified = true;
                    }
                }
                return curVal;
            });
        }

        if (DEBUG) {
            verify();
        }
    }

    // internal method
    @NotNull List getActivePrefixes(CommitNode3 node) {
        // Returns the node's entries that are not marked modified, or an empty list when nothing
        // was collected or the node has no value.
        if (nodeValues == null) {
            return Collections.emptyList();
        }

        var result = new ArrayList();
        var existing = (PrefixInfo) nodeValues.get(node);
        if (existing == null) {
            return Collections.emptyList();
        }

        for (ProvisionalRef ref : existing.refs) {
            if (!ref.modified) {
                result.add(ref.ref);
            }
        }

        return result;
    }

    public long getVersion() {
        return version;
    }

    public int getFlagCount() {
        return flags.size();
    }

    private @Nullable PrefixInfo mergeValues(@Nullable PrefixInfo prevNodeValue
        , @Nullable PrefixInfo nodeValue
        , boolean provisional
        , boolean overwrite) {
        // Every non-null merge result is recorded in values, which verify relies on.
        PrefixInfo newValue = PrefixInfo.merge(prevNodeValue, nodeValue, provisional, overwrite);
        if (newValue != null) {
            Assertions.requireNotNull(values).add(newValue);
        }
        return newValue;
    }

    /**
     * Null acts as an identity. Any mix of SubtreeEntry and RefMap yields a RefMap; an unexpected
     * type throws.
     */
    private @Nullable Object combineValues(@Nullable Object prevRefValue, @Nullable Object refValue) {
        if (prevRefValue == null) {
            return refValue;
        }
        if (refValue == null) {
            return prevRefValue;
        }

        if (prevRefValue instanceof SubtreeEntry) {
            if (refValue instanceof SubtreeEntry) {
                return RefMap.combineRefs((SubtreeEntry) prevRefValue, (SubtreeEntry) refValue, counter);
            }
            if (refValue instanceof RefMap) {
                return RefMap.mergeMaps(RefMap.fromRef((SubtreeEntry) prevRefValue), (RefMap) refValue, counter);
            }
            throw new BugException();
        }

        if (prevRefValue instanceof RefMap) {
            if (refValue instanceof SubtreeEntry) {
                return RefMap.mergeMaps((RefMap) prevRefValue, RefMap.fromRef((SubtreeEntry) refValue), counter);
            }
            else if (refValue instanceof RefMap) {
                return RefMap.mergeMaps((RefMap) prevRefValue, (RefMap) refValue, counter);
            }
        }

        // Reached when the earlier value is a RefMap paired with an unknown type, or is neither
        // known type.
        throw new BugException();
    }

    private void verify() {
        // Before any entries exist, values and refPrefixes must still be null.
        if (nodeValues == null || seenRefs == null || values == null || refPrefixes == null) {
            Assertions.assertTrue(values == null);
            Assertions.assertTrue(refPrefixes == null);
            return;
        }

        nodeValues.forEach((Consumer<PrefixInfo>) value -> {
            Assertions.assertTrue(value == null || values.contains(value));
        });

        // Every entry held in a prefix map, alone or inside a RefMap, must be one already seen.
        refPrefixes.forEach(value -> {
            if (value != null) {
                if (value instanceof SubtreeEntry) {
                    Assertions.assertTrue(seenRefs.contains(value));
                }
                else if (value instanceof RefMap) {
                    RefMap refMap = (RefMap) value;
                    for (FsPath prefix : refMap.getKeys()) {
                        Assertions.assertTrue(seenRefs.contains(refMap.getRef(prefix)));
                    }
                }
                else {
                    throw new BugException();
                }
            }
        });
    }
}
