/*
 * Caches commit nodes in two sorted tables, one ordered by object id and one by topological
 * position, plus a set of missing nodes that have position -1 and appear only in the id table.
 * readCache rebuilds the tables from a stream of node records followed by a topo section, and only
 * after every node exists does it link each node to its parents. writeCache emits that same
 * layout. addNodes merges a batch after de-duplicating and cross-checking it against cached
 * content, then marks the cache modified. onLoaded re-checks the table invariants when the
 * expensive-check flag is on.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitNodeFileCache extends VersionedFileCache {
    /**
     * When true, onLoaded runs its full consistency pass and writeCache cross-checks every
     * array-derived parent position against a binary search.
     */
    static final boolean validate = DebugFlags.isExpensiveCheckEnabled();
    private static final ObjectIdComparator idComparator = new ObjectIdComparator();

    /**
     * Reads an id as five consecutive ints, 20 bytes in all, the same width ObjectIdWriter writes
     * for each id.
     */
    @Nullable
    public static Sha1Digest readObjectId(ChannelByteReader reader) throws IOException {
        return ObjectIds.fromRawInts(reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt());
    }

    /**
     * Turns a null id into an IOException, so callers such as readNodes get a non-null id or a
     * failed read.
     */
    @NotNull
    public static Sha1Digest readRequiredObjectId(ChannelByteReader reader) throws IOException {
        Sha1Digest id = readObjectId(reader);
        if (id == null) {
            throw new IOException("Invalid object ID '" + id + "'");
        } else {
            return id;
        }
    }

    /**
     * Nodes with position -1; onLoaded checks that the id table's size equals the topo table's
     * size plus this set's size.
     */
    private final Set missingNodes = new HashSet();
    private final Set pendingIds = new HashSet();
    /**
     * Sorted by requireId; parent references in the file are indexes into this table.
     */
    private KeyedSortedArray nodesById;
    /**
     * Sorted by getPosition; holds only nodes with a non-negative position.
     */
    private IntKeyedSortedArray nodesByTopo;
    /**
     * One bit per topological position present; onLoaded checks each non-missing node's position
     * against it.
     */
    private BitSet seenTopoIndices;
    /**
     * Largest position seen, starting at 0; writeCache sizes its topo section as this plus one.
     */
    private int maxTopoIndex;

    /**
     * Starts with empty tables of capacity 1000.
     */
    public CommitNodeFileCache(Path path) {
        super(path, "norterex-node-cache", 5, "nodes4");
        nodesById = newIdTable(1000);
        nodesByTopo = newTopoTable(1000);
        seenTopoIndices = new BitSet();
    }

    @Override
    protected ReadResult readCache(int version, ChannelByteReader reader, Path path) throws IOException {
        if (version < 5) {
            throw new OldFormatException(version);
        } else {
            // Parent references come back as id-table positions, because a parent may sort after
            // its child and so cannot be linked while records are still being read.
            Tuple5 nodeData = readNodes(reader);
            nodesById = (KeyedSortedArray) nodeData.first;
            int[] firstParents = (int[]) nodeData.second;
            int[] secondParents = (int[]) nodeData.third;
            BitSet hasMoreParents = (BitSet) nodeData.fourth;
            Map moreParents = (Map) nodeData.fifth;
            // The topo section follows the node records in the stream and names nodes by id-table
            // position, so it must be read second.
            nodesByTopo = readTopoOrder(nodesById, reader);
            seenTopoIndices = new BitSet(nodesById.size());
            int count = nodesById.size();

            for (int i = 0; i < count; i++) {
                CommitNode3 node = (CommitNode3) nodesById.get(i);
                int topoIndex = node.getPosition();
                if (topoIndex >= 0) {
                    seenTopoIndices.set(topoIndex);
                } else {
                    missingNodes.add(node);
                }

                // A missing node's -1 never lowers the maximum, since the field starts at 0.
                maxTopoIndex = Math.max(topoIndex, maxTopoIndex);
                CommitNode3 firstParent = firstParents[i] >= 0 ? (CommitNode3) nodesById.get(firstParents[i]) : null;
                CommitNode3 secondParent = secondParents[i] >= 0 ? (CommitNode3) nodesById.get(secondParents[i]) : null;
                // Only nodes with more than two parents have a bit set and a map entry.
                int[] otherParents = hasMoreParents.get(i) ? (int[]) moreParents.get(i) : null;
                node.initParents(firstParent, secondParent, otherParents != null ? Arrays.stream(otherParents).mapToObj(index -> (CommitNode3) nodesById.get(index)).toArray(size -> new CommitNode3[size]) : null);
            }

            return new ReadResult(nodesById.size() + " entries", false, null);
        }
    }

    @Override
    protected String writeCache(DataOutputStream stream, Path path) throws IOException {
        int count = nodesById.size();
        CommitNode3[] parents = new CommitNode3[1024];
        stream.writeInt(count);
        ObjectIdWriter writer = new ObjectIdWriter();
        // maps a topological index to the node's position in the id-sorted table
        int[] idPositionByTopo = new int[maxTopoIndex + 1];
        Arrays.fill(idPositionByTopo, -1);

        // The first pass fills the position lookup, so parents with a position cost an array read
        // instead of a binary search.
        for (int i = 0; i < count; i++) {
            CommitNode3 node = (CommitNode3) nodesById.get(i);
            int topoIndex = node.getPosition();
            Assertions.assertTrue(topoIndex >= -1);
            Assertions.assertTrue(topoIndex < Integer.MAX_VALUE);
            // A node's missing flag must agree with its membership in the missing set.
            Assertions.assertTrue(node.isMissing() == (missingNodes.size() > 0 && missingNodes.contains(node)));
            if (topoIndex >= 0) {
                idPositionByTopo[topoIndex] = i;
            }
        }

        for (int i = 0; i < count; i++) {
            CommitNode3 node = (CommitNode3) nodesById.get(i);
            int topoIndex = node.getPosition();
            writer.write(node.requireId(), stream);
            stream.writeInt(topoIndex);
            stream.writeInt(node.getGeneration());
            stream.writeLong(node.getCommitTime());
            int parentCount = CommitNode3.copyParentsInto(node, parents);
            stream.writeByte(parentCount);

            for (int j = 0; j < parentCount; j++) {
                CommitNode3 parent = parents[j];
                int parentTopoIndex = parent.getPosition();
                int parentPosition;
                // Missing parents have no slot in the lookup array, so they are found by id.
                if (parentTopoIndex >= 0) {
                    parentPosition = idPositionByTopo[parentTopoIndex];
                    if (CommitNodeFileCache.validate) {
                        Assertions.assertTrue(parentPosition == nodesById.searchKey(parent.requireId()));
                    }
                } else {
                    parentPosition = nodesById.searchKey(parent.requireId());
                }

                Assertions.assertTrue(parentPosition >= 0);
                stream.writeInt(parentPosition);
            }
        }

        stream.writeInt(idPositionByTopo.length);

        for (int position : idPositionByTopo) {
            stream.writeInt(position);
        }

        return count + " entries";
    }

    @Override
    protected final void onLoaded() {
        if (validate) {
            Assertions.assertTrue(nodesById.size() == nodesByTopo.size() + missingNodes.size());
            Assertions.assertTrue(nodesById.isSorted());
            Assertions.assertTrue(nodesByTopo.isSorted());
            Set allNodes = new HashSet(Arrays.asList((CommitNode3[]) nodesById.toArray(CommitNode3[].class)));
            int count = nodesById.size();

            for (int i = 0; i < count; i++) {
                CommitNode3 node = (CommitNode3) nodesById.get(i);
                int topoIndex = node.getPosition();
                Assertions.assertTrue(topoIndex == -1 || seenTopoIndices.get(topoIndex));

                try {
                    node.forEachParent((parent, index, unused) -> {
                        Assertions.assertTrue(allNodes.contains(Assertions.requireNotNull(findById(parent.requireId()))));
                        return true;
                    });
                } catch (GitException e) {
                    throw new BugException(e);
                }

                if (i >= 1) {
                    Assertions.assertTrue(((CommitNode3) nodesById.get(i - 1)).requireId().compareDigest(node.requireId()) < 0);
                }
            }

            int previousTopoIndex = -1;
            int topoCount = nodesByTopo.size();

            for (int i = 0; i < topoCount; i++) {
                int topoIndex = ((CommitNode3) nodesByTopo.get(i)).getPosition();
                Assertions.assertTrue(topoIndex > previousTopoIndex);
                previousTopoIndex = topoIndex;
            }

            Assertions.assertTrue(allNodes.containsAll(missingNodes));
        }

    }

    /**
     * Returns 0 for an empty cache.
     */
    public int getMaxTopoIndex() {
        return maxTopoIndex;
    }

    /**
     * Returns the number of cached nodes.
     */
    public int getNodeCount() {
        return nodesById.size();
    }

    /**
     * Binary search on the id table; a negative result means the id is absent.
     */
    @Nullable
    public CommitNode3 findById(Sha1Digest id) {
        int position = nodesById.searchKey(id);
        return position >= 0 ? (CommitNode3) nodesById.get(position) : null;
    }

    /**
     * Missing nodes are never found here, since they are not in the topo table.
     */
    @Nullable
    public CommitNode3 findByTopoIndex(int topoIndex) {
        Assertions.assertTrue(topoIndex >= 0);
        int position = nodesByTopo.searchInt(topoIndex);
        return position >= 0 ? (CommitNode3) nodesByTopo.get(position) : null;
    }

    /**
     * A read-only view, so later additions show through it.
     */
    public Set getMissingNodes() {
        return Collections.unmodifiableSet(missingNodes);
    }

    /**
     * Returns true only if at least one node was new. Repeats within the batch or against the
     * cache must have the same content, or a BugException is thrown and nothing is added.
     */
    public boolean addNodes(List list) {
        Map nodesInBatch = new HashMap();
        List uniqueNodes = new ArrayList(list.size());
        for (CommitNode3 node : (List<CommitNode3>) list) {
            CommitNode3 previous = (CommitNode3) nodesInBatch.put(node.requireId(), node);
            if (previous != null) {
                if (!CommitNode3.sameContent(node, previous)) {
                    throw new BugException(node.requireId() + "\n" + Arrays.toString(CommitNode3.parentsOf(node)) + " " + node.getPosition() + "\n" + Arrays.toString(CommitNode3.parentsOf(previous)) + " " + previous.getPosition());
                }
            } else {
                uniqueNodes.add(node);
            }
        }

        CommitNode3[] addedById = new CommitNode3[uniqueNodes.size()];
        CommitNode3[] addedByTopo = new CommitNode3[uniqueNodes.size()];
        int addedCount = 0;
        int addedTopoCount = 0;
        Set topoIndices = new HashSet();

        for (CommitNode3 node : (List<CommitNode3>) uniqueNodes) {
            int topoIndex = node.getPosition();
            Assertions.assertTrue(topoIndex < Integer.MAX_VALUE);
            // Positions must be unique within the batch.
            Assertions.assertTrue(topoIndex < 0 || topoIndices.add(topoIndex));
            Sha1Digest id = node.requireId();
            int idPosition = nodesById.searchKey(id);
            int topoPosition = topoIndex >= 0 ? nodesByTopo.searchInt(topoIndex) : -1;
            // A cached node is normally in both tables. The one mismatch allowed is an id that is
            // present with no topo entry and belongs to a missing node, as when a missing node
            // arrives again. For example, a new id with position 7 already taken gives an absent
            // id but a found position, and throws.
            if ((idPosition < 0) != (topoPosition < 0)) {
                boolean missingContains = false;

                for (CommitNode3 missing : (Set<CommitNode3>) missingNodes) {
                    if (missing.getId().equals(id)) {
                        missingContains = true;
                        break;
                    }
                }

                if (idPosition < 0 || !missingContains) {
                    throw new LocalizedException("idPosition < 0 != topoPosition < 0 (2): idPosition=" + idPosition + ";topoPosition=" + topoPosition + ";topoIndex=" + topoIndex + ";id=" + id + ";nodesIdSorted.size=" + nodesById.size() + ";nodesTopoSorted.size=" + nodesByTopo.size() + ";missingNodes.size=" + missingNodes.size() + ";missingContains=" + missingContains);
                }
            }

            if (idPosition >= 0) {
                CommitNode3 existing = (CommitNode3) nodesById.get(idPosition);
                if (!CommitNode3.sameContent(node, existing)) {
                    throw new BugException(node.requireId() + "\n" + Arrays.toString(CommitNode3.parentsOf(node)) + " " + node.getPosition() + "\n" + Arrays.toString(CommitNode3.parentsOf(existing)) + " " + existing.getPosition());
                }
            } else {
                addedById[addedCount] = node;
                ++addedCount;
                if (topoIndex >= 0) {
                    addedByTopo[addedTopoCount] = node;
                    ++addedTopoCount;
                    maxTopoIndex = Math.max(topoIndex, maxTopoIndex);
                } else {
                    missingNodes.add(node);
                }

                // Each parent must be the very instance held in the cache or in this batch,
                // compared with ==, not just an equal id.
                try {
                    node.forEachParent((parent, index, unused) -> {
                        Assertions.assertTrue(findById(parent.requireId()) == parent || nodesInBatch.get(parent.requireId()) == parent);
                        return true;
                    });
                } catch (GitException e) {
                    throw new BugException(e);
                }
            }
        }

        // Nothing new: the cache is not marked modified.
        if (addedCount == 0) {
            return false;
        } else {
            nodesById.ensureCapacity(Math.max(nodesById.size() + addedCount, 1000));
            nodesByTopo.ensureCapacity(Math.max(nodesByTopo.size() + addedTopoCount, 1000));
            // Under 100 new nodes, each is inserted in place; larger batches are appended
            // unsorted, and each table is then sorted once.
            if (addedCount < 100) {
                for (int i = 0; i < addedCount; i++) {
                    Assertions.assertTrue(nodesById.add(addedById[i]));
                }

                for (int i = 0; i < addedTopoCount; i++) {
                    Assertions.assertTrue(nodesByTopo.add(addedByTopo[i]));
                }
            } else {
                for (int i = 0; i < addedCount; i++) {
                    nodesById.appendUnchecked(addedById[i]);
                }

                nodesById.sort();

                for (int i = 0; i < addedTopoCount; i++) {
                    nodesByTopo.appendUnchecked(addedByTopo[i]);
                }

                nodesByTopo.sort();
            }

            for (int i = 0; i < addedTopoCount; i++) {
                seenTopoIndices.set(addedByTopo[i].getPosition());
            }

            // onLoaded re-validates the merged tables when the expensive-check flag is on.
            markModified();
            onLoaded();
            return true;
        }
    }

    /**
     * Same as getNodeCount.
     */
    public int nodeCount() {
        return nodesById.size();
    }

    public void addPendingId(@NotNull Sha1Digest id) {
        pendingIds.add(id);
    }

    /**
     * Visits the topo table from the highest position to the lowest, then missing nodes in id
     * order. A false result stops the walk, and if it stops in the first part the missing nodes
     * are skipped.
     */
    public void visitNodes(@NotNull CommitNodeVisitor consumer) throws GitException {
        for (int i = nodesByTopo.size() - 1; i >= 0; --i) {
            if (!consumer.consume((CommitNode3) nodesByTopo.get(i))) {
                return;
            }
        }

        for (CommitNode3 node : (List<CommitNode3>) CollectionUtils.sortedCopy(missingNodes, Comparator.comparing(CommitNode3::requireId))) {
            if (!consumer.consume(node)) {
                return;
            }
        }

    }

    /**
     * Visits in ascending id order, stopping at the first false.
     */
    public void visitNodesById(Predicate<CommitNode3> predicate) {
        int count = nodesById.size();

        for (int i = 0; i < count; i++) {
            if (!predicate.test((CommitNode3) nodesById.get(i))) {
                return;
            }
        }

    }

    /**
     * Entries of -1 are gaps and are skipped. writeCache emits entries by increasing position, so
     * appending them in stream order leaves the table sorted.
     */
    private IntKeyedSortedArray readTopoOrder(KeyedSortedArray nodes, ChannelByteReader reader) throws IOException {
        int count = reader.readInt();
        IntKeyedSortedArray topoTable = newTopoTable(Math.max(count, 1000));

        for (int i = 0; i < count; i++) {
            int nodePosition = reader.readInt();
            if (nodePosition >= 0) {
                topoTable.appendUnchecked((CommitNode3) nodes.get(nodePosition));
            }
        }

        return topoTable;
    }

    /**
     * Rejects a record with: ids not strictly increasing, position below -1, negative generation,
     * commit time below -1, negative parent count, or a missing node with parents.
     */
    private static Tuple5 readNodes(ChannelByteReader reader) throws IOException {
        int count = reader.readInt();
        KeyedSortedArray nodes = newIdTable(Math.max(count, 1000));
        int[] firstParents = new int[count];
        Arrays.fill(firstParents, -1);
        int[] secondParents = new int[count];
        Arrays.fill(secondParents, -1);
        BitSet hasMoreParents = new BitSet(count);
        Map moreParents = new HashMap();

        for (int i = 0; i < count; i++) {
            Sha1Digest id = readRequiredObjectId(reader);
            if (i > 0 && idComparator.compareIds(((CommitNode3) nodes.get(i - 1)).requireId(), id) >= 0) {
                throw new IOException("Invalid sort order at '" + id + "'");
            }

            int topoIndex = reader.readInt();
            if (topoIndex < -1) {
                throw new IOException("Invalid topoIndex " + topoIndex + " for " + id);
            }

            int genNumber = reader.readInt();
            if (genNumber < 0) {
                throw new IOException("Invalid genNumber " + genNumber + " for " + id);
            }

            long commitTime = reader.readLong();
            if (commitTime < -1L) {
                throw new IOException("Invalid commitTime " + commitTime + " for " + id);
            }

            byte parentCount = reader.readByte();
            if (parentCount < 0) {
                throw new IOException("Invalid parent count '" + parentCount + "' for " + id);
            }

            if (topoIndex == -1 && (parentCount > 0)) {
                throw new IOException("Invalid parent count '" + parentCount + "' for missing node " + id);
            }

            // the first two parents are kept in arrays, any further ones in a map keyed by node position
            int[] otherParents = null;

            for (int j = 0; j < parentCount; j++) {
                if (j == 0) {
                    firstParents[i] = reader.readInt();
                } else if (j == 1) {
                    secondParents[i] = reader.readInt();
                } else {
                    if (otherParents == null) {
                        hasMoreParents.set(i);
                        otherParents = new int[parentCount - 2];
                        moreParents.put(i, otherParents);
                    }

                    otherParents[j - 2] = reader.readInt();
                }
            }

            // The node is created without parents; readCache links them once every node exists.
            CommitNode3 node = CommitNode3.of(id);
            node.initData(genNumber, commitTime, topoIndex == -1);
            node.initIndex(topoIndex);
            nodes.appendUnchecked(node);
        }

        return new Tuple5(nodes, firstParents, secondParents, hasMoreParents, moreParents);
    }

    /**
     * Both tables start at capacity 1000 or more, as the callers pass at least that.
     */
    @NotNull
    private static KeyedSortedArray newIdTable(int capacity) {
        return new KeyedSortedArray(capacity, false, (Function<CommitNode3, Sha1Digest>) node -> node.requireId(), Comparator.naturalOrder());
    }

    @NotNull
    private static IntKeyedSortedArray newTopoTable(int capacity) {
        return new IntKeyedSortedArray(capacity, true, false, (ToIntFunction<CommitNode3>) node -> node.getPosition());
    }
}
