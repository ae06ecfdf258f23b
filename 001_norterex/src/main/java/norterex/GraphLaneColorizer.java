/*
 * Chooses SWT colours for drawing the commit graph. On each graph change the base class runs
 * first, then a GraphLaneAssigner, which reads nodes through a GraphNodeAccessor, assigns colours
 * over the graph's layout nodes. paintRow takes an edge's resolved label value as a colour index,
 * reorders it through a fixed permutation and sets the matching connector colour on the canvas.
 * The outer colour of a selected dot comes from one palette entry, whatever the node.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GraphLaneColorizer extends BaseGraphColorer {
   /**
    * A permutation of 0 to 15: index i picks palette entry laneOrder[i], so neighbouring indices
    * land far apart, e.g. indices 0, 1 and 2 become entries 0, 10 and 4.
    */
   private static final int[] laneOrder = new int[]{0, 10, 4, 14, 8, 2, 12, 6, 1, 11, 5, 15, 9, 3, 13, 7};
   private final GraphColorScheme palette;
   private final GraphLaneAssigner lanePainter;

   public GraphLaneColorizer(NodeColorSource source, ThemeColorProvider resetListener) {
      super(source, resetListener);
      // The palette is built from the same theme provider handed to the base class.
      this.palette = new GraphColorScheme(resetListener);
      GraphNodeAccessor painterLaneAccessor = new GraphNodeAccessor(this);
      this.lanePainter = new GraphLaneAssigner(painterLaneAccessor);
   }

   @Override
   public void commitChanged(@Nullable CommitGraph commit) {
      // Lane colour indices are assigned after the base class handles the new graph, over its rows in
      // laid-out order; a null graph clears nothing here.
      super.commitChanged(commit);
      if (commit != null) {
         this.lanePainter.assignColors(commit.getLayoutNodes());
      }

   }

   @Override
   @NotNull
   public Color getDotOuterSelectedColor(@NotNull GraphLayoutNode graph) {
      // The node is only null-checked and the palette's dot colour is returned for every node; a
      // null palette colour fails the not-null return check (code 1) with IllegalStateException.
      if (graph == null) {
         nullCheckFailed(0);
      }

      Color color = this.palette.getDotColor();
      if (color == null) {
         nullCheckFailed(1);
      }

      return color;
   }

   @Override
   public void paintRow(GraphEdge edge, List element, boolean title, GraphCanvas fill) {
      ConnectorColors laneColorScheme = this.palette.getConnectorColors();
      // The supplier builds requireNotNull's message: the prefix, plus the target's id and
      // invisible end node when the edge leads to a CommitNode; the cast then requires the
      // resolved value to be an Integer.
      int colorIndex = (Integer) Assertions.requireNotNull(edge.getLabel().resolveValue(), () -> {
         StringBuilder sb = new StringBuilder();
         sb.append("null-color; target=");
         if (edge.getToValue() instanceof CommitNode) {
            CommitNode node = (CommitNode)edge.getToValue();
            sb.append("(id=");
            sb.append(node.getId());
            sb.append(";invisibleEndNode=");
            sb.append(node.getInvisibleEndNode());
            sb.append(")");
         }

         return sb.toString();
      });
      Color swtColor = paletteColor(colorIndex, laneColorScheme);
      fill.setColor(swtColor);
   }

   /**
    * Indices inside the table are permuted and larger ones are used as they are: index 3 gives
    * palette entry 14, while index 20 gives entry 20.
    */
   private static Color paletteColor(int index, ConnectorColors scheme) {
      return scheme.getColor(index < laneOrder.length ? laneOrder[index] : index);
   }

   /**
    * Code 1 is the return-value check and throws IllegalStateException; any other code reports
    * argument 0 with IllegalArgumentException.
    */
   private static void nullCheckFailed(int n) {
      String string;
      switch(n) {
      case 1:
         string = "@NotNull method must not return null";
         break;
      default:
         string = "Argument %s for @NotNull parameter must not be null";
      }

      Object[] arrobject;
      switch(n) {
      case 1:
         arrobject = new Object[0];
         break;
      default:
         arrobject = new Object[1];
      }

      switch(n) {
      case 1:
         break;
      default:
         arrobject[0] = "0";
      }

      String string2 = String.format(string, arrobject);
      switch(n) {
      case 1:
         throw new IllegalStateException(string2);
      default:
         throw new IllegalArgumentException(string2);
      }
   }
}
