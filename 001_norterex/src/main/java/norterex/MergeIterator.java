package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterates over two sorted collections simultaneously. Advancing
 * has to be done in a while loop:
 * <pre>
 * while (merger.next()) {
 *   TreeNode node = merger.getTreeNode();
 *   Object value = merger.getModelValue();
 * }
 * </pre>
 * If node is null, the current model value is unmatched; if value is null, the
 * current node is unmatched. Else both values are present and can be matched by
 * the given comparator.
 */
final class MergeIterator {

  /**
   * Both iterators must be sorted in the order of adapter.compare, or matches are missed and nodes
   * are removed and created again.
   */
  private final Iterator treeIterator;
  private final Iterator modelIterator;
  private final TreeModelAdapter adapter;
  /**
   * Current pair; one side null means an unmatched entry.
   */
  private TreeNode treeNode;
  private Object modelValue;
  /**
   * Lookahead that carries a side over to the next call when it was not used in this pair.
   */
  private TreeNode nextTreeNode;
  private Object nextModelValue;

  /**
   * Creates an instance for the given sorted iterators.
   * @param treeIterator  iterator over tree nodes, not null, already sorted.
   * @param modelIterator  iterator over model values, not null, already sorted.
   * @param adapter  the adapter to compare values and nodes (of the same object).
   */
  public MergeIterator(@NotNull Iterator treeIterator, @NotNull Iterator modelIterator, @NotNull TreeModelAdapter adapter) {
    this.treeIterator = treeIterator;
    this.modelIterator = modelIterator;
    this.adapter = adapter;
  }

  @Nullable
  public TreeNode getTreeNode() {
    return treeNode;
  }

  @Nullable
  public Object getModelValue() {
    return modelValue;
  }

  /**
   * Advances to the next pair of model values.
   * @return true if the pair is valid, or false if we've reached the end.
   */
  public boolean next() {
    // True end has been reached if both iterators have ended.
    // If the pair is incomplete, we fill it from previous pair.
    if (nextTreeNode == null) {
      // Refilled only when the previous pair used it; a held-back node is offered again.
      nextTreeNode = treeIterator.hasNext() ? (TreeNode) treeIterator.next() : null;
    }
    treeNode = nextTreeNode;

    if (nextModelValue == null) {
      nextModelValue = modelIterator.hasNext() ? modelIterator.next() : null;
    }
    modelValue = nextModelValue;

    // Both sources are exhausted.
    if (treeNode == null && modelValue == null) {
      return false;
    }

    // either value could be missing (no termination condition true yet)
    if (treeNode == null || modelValue == null) {
      // Only one source is left, so the present side is always used and then cleared.
      nextModelValue = nextTreeNode = null;
      return true;
    }

    // Example: node b against value a gives cmp > 0; value a is returned alone and node b is
    // compared again next call.
    int cmp = adapter.compare(treeNode, modelValue);
    if (cmp == 0) {
      // same value and node
      nextModelValue = nextTreeNode = null;
    } else if (cmp < 0) {
      // treeNode < newValue; a node has been removed
      modelValue = nextTreeNode = null;
    } else { // cmp > 0
      // new value has been inserted before node
      nextModelValue = treeNode = null;
    }
    return true;
  }
}
