/*
 * Keeps two sets of Node2 objects: every added node goes in one, and nodes added with the mark
 * flag also go in the other, so a marked node is always in the full set as well. remap finds, in
 * another TreeFinder, the counterpart of each tracked file node or index tree and adds it,
 * carrying the mark over. Old nodes stay in both sets.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks nodes, some of them marked, and can remap them onto another tree.
 */
class ScannedNodeSet {

  /**
   * All tracked nodes.
   */
  private final Set changed = new HashSet();

  /**
   * Tracked nodes that were added with the mark flag.
   */
  private final Set marked = new HashSet();

  protected ScannedNodeSet() {
  }

  protected void add(@NotNull Node2 node, boolean mark) {
    this.changed.add(node);
    if (mark) {
      this.marked.add(node);
    }
  }

  protected boolean contains(@NotNull Node2 node, boolean mark) {
    // With mark true it asks only about marked nodes; with false it asks about any added node.
    return mark ? this.marked.contains(node) : this.changed.contains(node);
  }

  /**
   * Adds the counterparts of the tracked nodes found in the given tree, keeping their marks.
   */
  public void remap(@NotNull TreeFinder tree) {
    LookupResult lookup = new LookupResult();
    ResultList results = new ResultList();
    // Iterates over a copy because the loop adds to changed while it runs; counterparts added in
    // this pass are not remapped again.
    Iterator iterator = (new HashSet<>(this.changed)).iterator();

    while(true) {
      while(iterator.hasNext()) {
        Node2 node = (Node2)iterator.next();
        if (node instanceof StatusFileNode) {
          StatusFileNode fileEntry = (StatusFileNode)node;
          FsPath path = fileEntry.getFileInfo();
          // A file is found by first walking to the tree of its parent directory and then looking
          // it up by path inside that tree; a missing parent leaves found null.
          IndexTree parentTree = tree.walkPath(path.requireParent(), lookup);
          StatusFileNode found = parentTree != null ? tree.findInto(parentTree, path, false, results) : null;
          Assertions.assertTrue(found != null || Assertions.requireNotNull(fileEntry.getIndexEntry()).isValid());
          if (found != null) {
            this.changed.add(found);
            if (this.marked.contains(fileEntry)) {
              this.marked.add(found);
            }
          }
        } else {
          if (!(node instanceof IndexTree)) {
            throw new BugException();
          }

          IndexTree indexTree = (IndexTree)node;
          IndexTree found = tree.walkPath(indexTree.getTreeId(), lookup);
          Assertions.assertTrue(found != null);
          if (found != null) {
            this.changed.add(found);
            if (this.marked.contains(indexTree)) {
              this.marked.add(found);
            }
          }
        }
      }

      return;
    }
  }
}
