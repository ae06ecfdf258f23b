/*
 * Returns a node's own children and orders sibling nodes, by their named-node info when they have
 * it and otherwise by name.
 */
package norterex;

import java.util.List;

/**
 * Supplies the children of tree nodes and orders them.
 */
public class EntryChildrenProvider implements NodeChildrenProvider<RepoNode> {


   public List getChildren(final RepoNode parentElement)
   {
      return parentElement.getChildren();
   }

   @Override
   public int compare(RepoNode o1, RepoNode o2)
   {
      final NamedNode nodeInfo1 = o1.getNamedNode();
      final NamedNode nodeInfo2 = o2.getNamedNode();
      // Both nodes must agree on having named-node info; a mixed pair fails an assertion instead
      // of being ordered.
      if (nodeInfo1 != null)
      {
         return NodeOrderComparator.INSTANCE.compare(nodeInfo1, Assertions.requireNotNull(nodeInfo2));
      }
      Assertions.assertTrue(nodeInfo2 == null);

      return EntryNameProvider.compare(o1.getName(), o2.getName());
   }
}
