/*
 * Feeds the generic tree model: a directory node's children come straight from its own mutable
 * list, and siblings are ordered by the path comparator shared with DirectoryTree.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class DirectoryChildrenProvider implements NodeChildrenProvider<DirectoryNode> {

  DirectoryChildrenProvider(DirectoryTree owner) {
  }

  @Override
  public List getChildren(@NotNull DirectoryNode node) {
    return node.children;
  }

  @Override
  public int compare(DirectoryNode o1, DirectoryNode o2) {
    return DirectoryTree.NODE_ORDER.compare(o1, o2);
  }
}
