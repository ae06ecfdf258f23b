/*
 * Adapts CommitNode to the untyped LayoutContext used for lane assignment: positionOf answers with
 * the node's sort key, parentsOf with its children list and infoOf with its layout info. Each
 * Object argument is cast to CommitNode, so any other type throws ClassCastException.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class GraphNodeAccessor implements LayoutContext {
   GraphNodeAccessor(GraphLaneColorizer colorizer) {
   }

   @NotNull
   public LayoutInfo getLane(CommitNode node) {
      // A node without layout info fails here with IllegalStateException instead of handing null
      // to the lane assigner.
      GraphLayoutNode result = node.getLayoutInfo();
      if (result == null) {
         nullCheckFailed(0);
      }

      return result;
   }

   public List getChildList(CommitNode node) {
      return node.getChildren();
   }

   public Long getIdValue(CommitNode node) {
      return node.getSortKey();
   }

   @Override
   public Long positionOf(Object n) {
      return this.getIdValue((CommitNode)n);
   }

   @Override
   public List parentsOf(Object n) {
      return this.getChildList((CommitNode)n);
   }

   @Override
   @NotNull
   public LayoutInfo infoOf(Object n) {
      return this.getLane((CommitNode)n);
   }

   private static void nullCheckFailed(int n) {
      String string = String.format("@NotNull method must not return null");
      throw new IllegalStateException(string);
   }
}
