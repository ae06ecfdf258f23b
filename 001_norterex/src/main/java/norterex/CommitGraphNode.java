/*
 * Abstract graph vertex whose id is a commit id, with a sort key taken from a timestamp, a mark
 * flag, and parent and child lists that applyLinks sets in one step. Child links added through the
 * vertex base class go through linkChild, so a subclass can override that one hook. The sort key
 * stays -1 until setTimestamp is called.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class CommitGraphNode extends GraphVertex {

  private final WorkflowPath owner;

  private final Sha1Digest commitId;
  private List parents2 = Collections.emptyList();
  private List children = Collections.emptyList();

  /**
   * Stays -1 until setTimestamp is called; getSortKey returns this value unchanged.
   */
  private long timestamp = -1L;

  private boolean marked;

  public abstract String getTitle();

  public abstract PersonIdent2 getNodeType();

  /**
   * Marks node, then moves to the first entry of its getChildren() list and stops at the first
   * node with no children; for a chain A, B, C where each is the first child of the one before,
   * all three end up marked.
   */
  public static void markAncestors(@NotNull CommitGraphNode node) {
    while (node != null) {
      node.marked = true;
      List children = node.getChildren();
      node = children.size() >= 1 ? (CommitGraphNode) children.getFirst() : null;
    }
  }

  protected CommitGraphNode(@NotNull Sha1Digest commitId, @NotNull WorkflowPath owner) {
    super(commitId);
    this.owner = owner;
    this.commitId = commitId;
  }

  @Override
  public final String toString() {
    return this.commitId.toString();
  }

  @NotNull
  public Sha1Digest getCommitId() {
    return Assertions.requireNotNull((Sha1Digest) super.getId());
  }

  @Override
  public final long getSortKey() {
    return this.timestamp;
  }

  /**
   * Every child added through the base class's addChild reaches this method, so overriding it
   * intercepts all child links.
   */
  protected void linkChild(CommitGraphNode child) {
    super.addChild(child);
  }

  public final List getParents2() {
    return Collections.unmodifiableList(this.parents2);
  }

  public final void applyLinks(Pair cs) {
    // A pair whose setter was never called (a graph built without refs) keeps both lists empty.
    if (cs == null) return;
    List first = (List) cs.first;
    List second = (List) cs.second;
    // Copies each non-empty list so later changes to the pair's lists do not show here; an empty
    // list becomes the shared immutable empty list.
    this.parents2 = first.size() > 0 ? new ArrayList(first) : Collections.emptyList();
    this.children = second.size() > 0 ? new ArrayList(second) : Collections.emptyList();
  }

  public final List getChildren2() {
    return Collections.unmodifiableList(this.children);
  }

  @NotNull
  public final WorkflowPath getOwner() {
    WorkflowPath owner = this.owner;
    return owner;
  }

  public final void setTimestamp(long timestamp) {this.timestamp = timestamp;}

  public boolean isMarked() {return marked;}

  @Override
  protected void addChild(GraphVertex hv1) {
    linkChild((CommitGraphNode) hv1);
  }

  @Override
  @NotNull
  public Object getId() {
    return this.getCommitId();
  }
}
