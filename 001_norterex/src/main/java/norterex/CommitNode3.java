/*
 * Holds one commit in the in-memory graph and enforces the order in which it is filled in:
 * initData first, then initIndex and initParents, each guarded by assertions on a small flag byte.
 * Once all three have run, readers such as forEachParent and countParents may walk the parents,
 * which are kept as a bare node when there is one parent and as an array otherwise. fullyInit runs
 * the whole sequence for a commit that is absent from the repository. Setting the
 * core.node.debugNode system property to an id makes every step for that one node get logged.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitNode3 implements CommitHandle {
    private static final Logger2 LOG = Log.getLogger("git.node.node");
    private static final Sha1Digest DEBUG_NODE;
    private static final CommitNode3[] EMPTY_NODES = new CommitNode3[0];
    private final Sha1Digest objectId;
    // Bit set: 1 = missing, 2 = data initialized, 4 = index initialized, 8 = parents initialized
    private byte flags;
    /**
     * MIN_VALUE marks the index as not yet assigned; initParents relies on this to tell an
     * unassigned index from the -1 of a missing commit.
     */
    private int index = Integer.MIN_VALUE;
    private int generation = Integer.MIN_VALUE;
    private long commitTime = Long.MIN_VALUE;
    // Either a single CommitNode3 or a CommitNode3[]
    private Object parents;

    static {
        String debugNode = SystemProperties.getString("core.node.debugNode", (String) null);
        DEBUG_NODE = debugNode != null ? ObjectIds.parseId(debugNode) : null;
    }

    /**
     * When there are two or more parents this returns the node's own array, not a copy, so callers
     * must not write into it.
     */
    public static CommitNode3[] parentsOf(@NotNull CommitNode3 node) {
        Object parents = node.parents;
        if (parents instanceof CommitNode3) {
            return new CommitNode3[]{(CommitNode3) parents};
        } else if (parents instanceof CommitNode3[]) {
            return (CommitNode3[]) parents;
        } else if (parents == null) {
            return EMPTY_NODES;
        } else {
            throw new BugException();
        }
    }

    /**
     * target must have room for every parent; the result is how many slots were filled, e.g. 2 for
     * a two-parent commit, 0 when there are none.
     */
    public static int copyParentsInto(@NotNull CommitNode3 node, @NotNull CommitNode3[] target) {
        Object parents = node.parents;
        if (parents instanceof CommitNode3) {
            target[0] = (CommitNode3) parents;
            return 1;
        } else if (parents instanceof CommitNode3[]) {
            System.arraycopy(parents, 0, target, 0, ((CommitNode3[]) parents).length);
            return ((CommitNode3[]) parents).length;
        } else if (parents == null) {
            return 0;
        } else {
            throw new BugException();
        }
    }

    static CommitNode3 of(Sha1Digest id) {
        return new CommitNode3(id);
    }

    /**
     * Compares field by field; because equals is identity, parents match only when they are the
     * very same node objects, and for arrays also in the same order.
     */
    static boolean sameContent(CommitNode3 n1, CommitNode3 n2) {
        if (Objects.equals(n1.objectId, n2.objectId) && n1.index == n2.index && n1.generation == n2.generation && n1.commitTime == n2.commitTime && n1.flags == n2.flags) {
            if (n1.parents instanceof CommitNode3) {
                return n2.parents instanceof CommitNode3 && n1.parents == n2.parents;
            } else if (n1.parents instanceof CommitNode3[]) {
                return n2.parents instanceof CommitNode3[] && Arrays.equals((CommitNode3[]) n1.parents, (CommitNode3[]) n2.parents);
            } else if (n1.parents == null) {
                return n2.parents == null;
            } else {
                throw new BugException();
            }
        } else {
            return false;
        }
    }

    private CommitNode3(Sha1Digest objectId) {
        this.objectId = objectId;
        if (this.isDebugNode()) {
            this.logState("create", true);
        }

    }

    @NotNull
    static CommitNode3 fullyInit(@NotNull CommitNode3 node) {
        if (node.isDebugNode()) {
            node.logState("initMissing (before)", false);
        }

        // Order matters: initIndex asserts that data is set and accepts -1 only after the missing
        // bit, and generation 0 with time 0 passes initData's checks only because missing is true.
        node.initData(0, 0L, true);
        node.initIndex(-1);
        node.initParents((CommitNode3) null, (CommitNode3) null, (CommitNode3[]) null);
        if (node.isDebugNode()) {
            node.logState("initMissing (after)", false);
        }

        return node;
    }

    @Override
    @NotNull
    public Sha1Digest getId() {
        return this.objectId;
    }

    public int getIndex() {
        return this.index;
    }

    public int getGeneration() {
        return this.generation;
    }

    public boolean isMissing() {
        return this.hasFlag((byte) 1);
    }

    // True once data, index and parents have all been initialized
    public boolean hasParents() {
        return this.hasFlag((byte) 14);
    }

    int getPosition() {
        return this.index;
    }

    long getCommitTime() {
        return this.commitTime;
    }

    @NotNull
    Sha1Digest requireId() {
        return this.objectId;
    }

    /**
     * Must be the first init call on a node. A present commit needs generation 1 or more and a
     * non-negative commit time; generation 0 and a negative time are accepted only for a missing
     * commit.
     */
    void initData(int genNumber, long commitTime, boolean missing) {
        if (this.isDebugNode()) {
            this.logState("initData (before)", false);
        }

        if (missing && LOG.isTraceEnabled()) {
            LOG.trace("initData: id=" + this.objectId + ";genNumber=" + genNumber + ";commitTime=" + commitTime + ";missing=" + missing, new Exception());
        }

        Assertions.assertTrue(!this.hasFlag((byte) 2));
        Assertions.assertTrue(!this.hasFlag((byte) 4));
        Assertions.assertTrue(!this.hasFlag((byte) 8));
        Assertions.assertTrue(genNumber >= 1 || genNumber == 0 && missing);
        Assertions.assertTrueLazyDetail(commitTime >= 0L || missing, () -> {
            return "commitTime >= 0 || missing.2";
        }, () -> {
            return "id=" + this.objectId + ";state=" + this.flags + ";index=" + this.index + ";genNumber=" + genNumber + ";commitTime=" + commitTime + ";missing=" + missing;
        });
        this.generation = genNumber;
        this.commitTime = commitTime;
        // For a present commit this ORs in 0, leaving the flags unchanged.
        this.setFlag(missing ? (byte) 1 : 0);
        this.setFlag((byte) 2);
        if (this.isDebugNode()) {
            this.logState("initData (after)", true);
        }

    }

    /**
     * Needs data set first. A present commit takes an index of 0 or more, while a missing one must
     * take exactly -1.
     */
    void initIndex(int index) {
        if (this.isDebugNode()) {
            this.logState("initIndex (before)", false);
        }

        Assertions.assertTrue(this.hasFlag((byte) 2));
        Assertions.assertTrue(!this.hasFlag((byte) 4));
        Assertions.assertTrue(index >= 0 || index == -1 && this.hasFlag((byte) 1));
        Assertions.assertTrue(!this.hasFlag((byte) 1) || index == -1);
        this.index = index;
        this.setFlag((byte) 4);
        if (this.isDebugNode()) {
            this.logState("initIndex (after)", true);
        }

    }

    /**
     * Parents fill from left to right: parent2 requires parent1, and parentsRest requires parent2.
     * Every parent must be distinct both as an object and by id, and this node's generation must
     * exceed each parent's; e.g. parents at generations 3 and 5 require at least 6.
     */
    void initParents(@Nullable CommitNode3 parent1, @Nullable CommitNode3 parent2, @Nullable CommitNode3[] parentsRest) {
        if (this.isDebugNode()) {
            this.logState("initParents (before)", false);
        }

        Assertions.assertTrue(this.hasFlag((byte) 2));
        Assertions.assertTrue((parentsRest == null || parent2 != null) && (parent2 == null || parent1 != null));
        // A node whose index is already -1 may not be given a parent; an unassigned or
        // non-negative index allows one.
        Assertions.assertTrue(this.index == Integer.MIN_VALUE || this.index >= 0 || parent1 == null);
        if (parentsRest != null) {
            Assertions.requireNotNull(parent1);
            Assertions.requireNotNull(parent2);
            // These sets serve only to detect duplicates through the results of add.
            Set<CommitNode3> objectIds = new HashSet();
            Set<Sha1Digest> ids = new HashSet();
            Assertions.assertTrue(objectIds.add(parent1));
            Assertions.assertTrue(ids.add(parent1.getId()));
            Assertions.assertTrue(objectIds.add(parent2));
            Assertions.assertTrue(ids.add(parent2.getId()));
            Assertions.assertTrue(this.generation >= parent1.generation + 1);
            Assertions.assertTrue(this.generation >= parent2.generation + 1);

            for (CommitNode3 parent : parentsRest) {
                Assertions.assertTrue(objectIds.add(parent));
                Assertions.assertTrue(ids.add(parent.getId()));
                Assertions.assertTrue(this.generation >= parent.generation + 1);
            }

            this.parents = Stream.concat(Arrays.stream(new CommitNode3[]{parent1, parent2}), Arrays.stream(parentsRest)).toArray((size) -> {
                return new CommitNode3[size];
            });
        } else if (parent2 != null) {
            Assertions.requireNotNull(parent1);
            Assertions.assertTrue(!Objects.equals(parent1, parent2));
            Assertions.assertTrue(!Objects.equals(parent1.getId(), parent2.getId()));
            Assertions.assertTrue(this.generation >= parent1.generation + 1);
            Assertions.assertTrue(this.generation >= parent2.generation + 1);
            this.parents = new CommitNode3[]{parent1, parent2};
        } else if (parent1 != null) {
            Assertions.assertTrue(this.generation >= parent1.generation + 1);
            // A single parent is stored bare rather than in a one-element array.
            this.parents = parent1;
        } else {
            // No parents is stored as the shared empty array, which countParents reports as 0 and
            // forEachParent passes over.
            this.parents = EMPTY_NODES;
        }

        this.setFlag((byte) 8);
        if (this.isDebugNode()) {
            this.logState("initParents (after)", false);
        }

    }

    /**
     * Requires all three init steps. For an array, a false result from the visitor stops the loop;
     * for a single parent the result is ignored.
     */
    void forEachParent(ParentNodeVisitor visitor) throws GitException {
        Assertions.assertTrue(this.hasFlag((byte) 14));
        int idx;
        if (this.parents instanceof CommitNode3) {
            visitor.consume((CommitNode3) this.parents, 0, 1);
        } else if (this.parents instanceof CommitNode3[]) {
            CommitNode3[] values = (CommitNode3[]) this.parents;

            for (idx = 0; idx < values.length; ++idx) {
                if (!visitor.consume(values[idx], idx, values.length)) {
                    break;
                }
            }
        } else if (this.parents != null) {
            throw new BugException();
        }
    }

    int countParents() {
        Assertions.assertTrue(this.hasFlag((byte) 14));
        if (this.parents instanceof CommitNode3) {
            return 1;
        } else if (this.parents instanceof CommitNode3[]) {
            return ((CommitNode3[]) this.parents).length;
        } else if (this.parents == null) {
            return 0;
        } else {
            throw new BugException();
        }
    }

    /**
     * dbg attaches a new Exception so the log line carries the calling stack.
     */
    private void logState(String prefix, boolean dbg) {
        String msg = prefix + ": id=" + this.objectId + ";state=" + this.flags + ";index=" + this.index + ";genNumber=" + this.generation + ";commitTime=" + this.commitTime + ";parents=" + this.parents;
        if (dbg) {
            LOG.info(msg, new Exception());
        } else {
            LOG.info(msg);
        }

    }

    private boolean isDebugNode() {
        return DEBUG_NODE != null && Objects.equals(this.objectId, DEBUG_NODE);
    }

    private boolean hasFlag(byte flag) {
        return (this.flags & flag) == flag;
    }

    private void setFlag(byte flag) {
        this.flags = (byte) (this.flags | flag);
    }

    /**
     * Equality and hashing are by identity, so two node objects with the same id are not equal;
     * initParents therefore checks ids separately from objects.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public String toString() {
        return this.objectId.toString() + ";index=" + this.index + ";gen=" + this.generation;
    }
}
