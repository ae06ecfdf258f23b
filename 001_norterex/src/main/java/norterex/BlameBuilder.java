/*
 * Builds the graph of BlameNode positions for one blame run and hands out running counters to the
 * nodes. Callers add nodes with addPosition, each keyed by its RepositoryRef's CheckoutParams,
 * link them with the connect overloads, and call finish at the end. Each BlameNode receives this
 * builder in its constructor, so it can draw numbers from nextSequence and nextIndex. After
 * finish, addPosition fails its not-finished assertion. Calling finish with verify set also checks
 * every entry of every node.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects one BlameNode per CheckoutParams key for a blame run; positions may only be added until
 * finish is called, which runs once.
 */
public final class BlameBuilder {
  private final BlameOptions options;
  private final @NotNull Charset charset;
  private final AnchoredRef rootPosition;
  /**
   * Gets one key per addPosition call, in call order, and getCommitOrder hands out this list
   * itself, not a copy.
   */
  private final List commitOrder;

  private final Map nodesByKey;
  /**
   * Keeps the first RepositoryRef seen for each key, so addPosition can reuse it instead of the
   * ref it was given.
   */
  private final Map commitsByKey;

  private boolean finished;
  /**
   * Each of the three counters below starts at 0 and is post-incremented, so the first caller gets
   * 0, the next 1, and so on.
   */
  private long sequence;
  private int indexCount;
  private int positionCount;

  public BlameBuilder(@NotNull AnchoredRef rootPosition, @NotNull BlameOptions options, @NotNull Charset charset) {
    this.rootPosition = rootPosition;
    this.options = options;
    this.charset = charset;
    this.commitOrder = new ArrayList<>();
    this.nodesByKey = new HashMap<>();
    this.commitsByKey = new HashMap<>();
  }

  public @NotNull WorkflowPath getRootCommit() {
    @NotNull WorkflowPath result = this.rootPosition.getAnchor();
    return result;
  }

  public @NotNull AnchoredRef getRootPosition() {
    @NotNull AnchoredRef result = this.rootPosition;
    return result;
  }

  public List getCommitOrder() {
    return this.commitOrder;
  }

  public @NotNull BlameOptions getOptions() {
    @NotNull BlameOptions result = this.options;
    return result;
  }

  public @NotNull Charset getCharset() {
    @NotNull Charset result = this.charset;
    return result;
  }

  /**
   * Returns the current value and then advances it. Three calls yield 0, 1 and 2, and the field
   * ends at 3.
   */
  public long nextSequence() {
    return this.sequence++;
  }

  public @Nullable BlameNode getPosition(@NotNull CheckoutParams key) {
    return (BlameNode) this.nodesByKey.get(key);
  }

  public @NotNull BlameNode requirePosition(@NotNull CheckoutParams key) {
    // Unlike getPosition, this fails through Assertions when no node was added for the key.
    @NotNull BlameNode result = Assertions.requireNotNull(this.getPosition(key));
    return result;
  }

  public BlameNode addPosition(@NotNull RepositoryRef ref, boolean withSeparateCheckoutRoot, boolean virtual) {
    CheckoutParams key = ref.getKey();
    this.commitOrder.add(key);
    // If the key was already seen, the stored ref replaces the argument, so the node is built on
    // the first ref for that key.
    RepositoryRef parentState = (RepositoryRef) this.commitsByKey.get(key);
    if (parentState == null) {
      this.commitsByKey.put(key, ref);
    } else {
      ref = parentState;
    }

    // A key may get only one node, and only before finish. Both checks run after the key has
    // already been appended to commitOrder.
    boolean notYetAdded = !this.nodesByKey.containsKey(key);
    Assertions.assertTrue(notYetAdded);
    boolean notFinished = !this.finished;
    Assertions.assertTrue(notFinished);
    // positionCount++ numbers nodes in creation order, so the third node added gets 2 and the
    // count then equals the number of nodes made.
    BlameNode position = new BlameNode(ref, this, withSeparateCheckoutRoot, this.positionCount++, virtual);
    this.nodesByKey.put(key, position);
    return position;
  }

  public void connect(@NotNull BlameNode fromPosition, @Nullable BlameNode toChildPosition, boolean keepPrevious) {
    // Only delegates to fromPosition.attachParent. A null target is allowed, and keepPrevious is
    // passed through unchanged.
    fromPosition.attachParent(toChildPosition, keepPrevious);
  }

  public void connect(@NotNull BlameNode fromPosition, @NotNull BlameNode toParentPosition) {
    // fromPosition is added as a child of toParentPosition. The loop then walks the chain given by
    // getParentOf(false), starting at fromPosition and ending at the first null.
    toParentPosition.addChild(fromPosition);
    BlameNode position = fromPosition;

    // register the parent on the position and on every position reached from it
    while (position != null) {
      position.setSibling(toParentPosition);
      position = position.getParentOf(false);
    }

  }

  // Marks the builder as finished and, if requested, checks the collected nodes for consistency.
  public boolean finish(boolean verify) {
    boolean notFinished = !this.finished;
    Assertions.assertTrueStrict(notFinished, "!finished");
    // The flag is set before the root check, so even if that check fails, a second finish call
    // trips the "!finished" assertion.
    this.finished = true;
    // The root must have been added through addPosition under rootPosition.getRef(), or finish
    // fails here.
    Object root = (BlameNode) this.nodesByKey.get(this.rootPosition.getRef());
    Assertions.assertTrueStrict(root != null, "commitPathToNodes.get(rootPosition.getCommitPath()) != null");
    if (!verify) {
      return true;
    } else {
      // First pass: maps each node to a set of its entries, so the link checks below are set
      // lookups.
      HashMap blameNodesToNodesSet = new HashMap();
      Iterator keys = this.nodesByKey.keySet().iterator();

      while (keys.hasNext()) {
        CheckoutParams key = (CheckoutParams) keys.next();
        BlameNode nodes = (BlameNode) this.nodesByKey.get(key);
        blameNodesToNodesSet.put(nodes, new HashSet(nodes.getEntriesView()));
      }

      HashSet allEntries = new HashSet();
      keys = this.nodesByKey.keySet().iterator();

      // Second pass: each entry must have its commit and originating data set and must not be in
      // progress. Its previous-entry links must point into the node they name.
      while (keys.hasNext()) {
        CheckoutParams key = (CheckoutParams) keys.next();
        BlameNode nodes = (BlameNode) this.nodesByKey.get(key);

        for (int i = 0; i < nodes.size(); ++i) {
          BlameEntry node = nodes.getEntry(i);
          Assertions.requireNotNull(node.getCommit(), "node.getCommit()");
          Assertions.requireNotNull(node.getNodes(), "node.getNodes()");
          Assertions.requireNotNull(node.getOriginatingNode(), "node.getOriginatingNode()");
          Assertions.requireNotNull(node.getOriginatingNodes(), "node.getOriginatingNodes()");
          Assertions.requireNotNull(node.getOriginatingCommit(), "node.getOriginatingCommit()");
          boolean notInProgress = !node.isInProgress();
          Assertions.assertTrueStrict(notInProgress, "!node.isInProgress()");
          allEntries.add(node);
          BlameEntry primaryFrom = node.getPrimaryPreviousFromNode();
          BlameEntry primaryTo = node.getPrimaryPreviousToNode();
          BlameNode primaryNodes = node.getPrimaryPreviousNodes();

          boolean result;
          if (primaryFrom != null) {
            Assertions.requireNotNull(primaryNodes, "primaryPreviousNodes");
            result = ((Set) blameNodesToNodesSet.get(primaryNodes)).contains(primaryFrom);
            Assertions.assertTrueStrict(result, "blameNodesToNodesSet.get(primaryPreviousNodes).contains(primaryPreviousFromNode)");
          }

          // A primary "to" link is valid only together with a primary "from" link, and both must
          // be entries of the same primary node.
          if (primaryTo != null) {
            Assertions.requireNotNull(primaryNodes, "primaryPreviousNodes2");
            Assertions.requireNotNull(primaryFrom, "primaryPreviousFromNode2");
            result = ((Set) blameNodesToNodesSet.get(primaryNodes)).contains(primaryTo);
            Assertions.assertTrueStrict(result, "blameNodesToNodesSet.get(primaryPreviousNodes).contains(primaryPreviousToNode)");
          }

          BlameEntry originatingFrom = node.getOriginatingPreviousFromNode();
          BlameEntry originatingTo = node.getOriginatingPreviousToNode();
          BlameNode originatingNodes = node.getOriginatingPreviousNodes();

          // When an originating "from" link exists, the matching "to" entry must also belong to
          // the same originating node.
          if (originatingFrom != null) {
            Assertions.requireNotNull(originatingNodes, "originatingPreviousNodes");
            result = ((Set) blameNodesToNodesSet.get(originatingNodes)).contains(originatingFrom);
            Assertions.assertTrueStrict(result, "blameNodesToNodesSet.get(originatingPreviousNodes).contains(originatingPreviousFromNode)");
            result = ((Set) blameNodesToNodesSet.get(originatingNodes)).contains(originatingTo);
            Assertions.assertTrueStrict(result, "blameNodesToNodesSet.get(originatingPreviousNodes).contains(originatingPreviousToNode)");
          }
        }
      }

      // Third pass: unique indexes must not repeat across all entries. If two entries both carry
      // index 5, the second add returns false and the assertion fails.
      HashSet indices = new HashSet();
      Iterator entryIterator = allEntries.iterator();

      while (entryIterator.hasNext()) {
        BlameEntry node = (BlameEntry) entryIterator.next();
        boolean added = indices.add(node.getUniqueIndex());
        Assertions.assertTrueStrict(added, "indices.add(node.getUniqueIndex())");
      }

      // A failed check is reported only through Assertions, so this branch, like the non-verifying
      // one, returns true.
      return true;
    }
  }

  public boolean isFinished() {
    return this.finished;
  }

  public int nextIndex() {
    return this.indexCount++;
  }

  int getIndexCount() {
    // Equals how many times nextIndex has been called.
    return this.indexCount;
  }

  int getPositionCount() {
    return this.positionCount;
  }
}
