/*
 * Draws the links between two side-by-side stripe trees in a connector panel. Subclasses supply
 * both trees, the panel, the colors and the mappings between lines of the two sides. refresh
 * gathers each side's visible lines with their neighbours and pairs every line whose content is
 * not visible with its mapped line on the other side, when that one is not visible either. It then
 * turns each pair's start and end indices into panel y coordinates and hands the resulting
 * StripeConnection list to the panel.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConnectorPainter {
   private final String name;
   /**
    * Only decides whether the panel draws buttons; connections are built either way.
    */
   private boolean enabled;

   @NotNull
   protected abstract Color getLeftColor(@NotNull Checkable content);

   @NotNull
   protected abstract Color getRightColor(@NotNull Checkable content);

   @NotNull
   protected abstract AbstractStripeTree getLeftSide();

   @NotNull
   protected abstract AbstractStripeTree getRightSide();

   @Nullable
   protected abstract ConnectorPanel getTarget();

   @NotNull
   protected abstract NodeListEntry mapLeftToRight(@NotNull NodeListEntry line);

   @NotNull
   protected abstract NodeListEntry mapRightToLeft(@NotNull NodeListEntry line);

   protected ConnectorPainter(@NotNull String name) {
      this.enabled = true;
      this.name = name;
   }

   @Override
   public String toString() {
      return ConnectorPainter.class.getSimpleName() + " (" + this.name + ")";
   }

   public void setActive(boolean enabled) {
      this.enabled = enabled;
   }

   public final void refresh() {
      ConnectorPanel connectorPanel = this.getTarget();
      // Without a live target panel nothing is computed; computeY later relies on this non-null
      // target.
      if (connectorPanel == null || connectorPanel.isDisposed()) {
         return;
      }

      AbstractStripeTree leftNode = this.getLeftSide();
      AbstractStripeTree rightNode = this.getRightSide();
      GraphPositionCache leftIndex = leftNode.getNodeIndex();
      GraphPositionCache rightIndex = rightNode.getNodeIndex();
      boolean leftHasChanges = leftNode.isReady();
      boolean rightHasChanges = rightNode.isReady();
      if (!connectorPanel.isVisible()) {
         // A hidden panel is cleared instead of keeping its previous connections.
         connectorPanel.setConnections(Collections.emptyList());
      } else {
         connectorPanel.setDrawButtons(this.enabled);
         boolean leftSelectable = leftNode.getLines().getSelectionMode() != TextSelectionMode.NONE;
         boolean rightSelectable = rightNode.getLines().getSelectionMode() != TextSelectionMode.NONE;
         Map connections = this.buildConnections();
         List result = new ArrayList(connections.size());
         Iterator connectionsIterator = connections.entrySet().iterator();

         while (connectionsIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)connectionsIterator.next();
            NodeListEntry leftLine = (NodeListEntry)entry.getKey();
            Integer leftStart = leftIndex.getStart(leftLine);
            Integer leftEnd = leftIndex.getEnd(leftLine);
            // Pairs whose line has no start or end in its side's index are dropped.
            if (leftStart == null || leftEnd == null) {
               continue;
            }

            NodeListEntry rightLine = (NodeListEntry)entry.getValue();
            Integer rightStart = rightIndex.getStart(rightLine);
            Integer rightEnd = rightIndex.getEnd(rightLine);
            if (rightStart == null || rightEnd == null) {
               continue;
            }

            int leftHeight = -1;
            int leftStartY = this.computeY(leftNode, leftStart);
            // The end y is one pixel above the top of the end line, so a range from a line top of
            // 40 to an end top of 60 covers pixels 40 through 59.
            int leftEndY = this.computeY(leftNode, leftEnd) - 1;
            int rightStartY = this.computeY(rightNode, rightStart);
            int rightEndY = this.computeY(rightNode, rightEnd) - 1;
            // A line counts as enabled when its content says so or when its own index contains it.
            boolean leftEnabled = leftLine.getContent().isEnabled() || leftIndex.contains(leftLine);
            boolean rightEnabled = rightLine.getContent().isEnabled() || rightIndex.contains(rightLine);
            // Each end's flags depend on whether the opposite side can take over changes.
            StripeRange leftRange = new StripeRange(rightHasChanges && rightSelectable && !leftEnabled, leftHasChanges && leftSelectable && rightEnabled, leftStartY, leftEndY, leftLine);
            // Example: with both trees ready and selectable, a disabled left line and an enabled
            // right line give the left range the flags true, true and the right range false,
            // false.
            StripeRange rightRange = new StripeRange(leftHasChanges && leftSelectable && !rightEnabled, rightHasChanges && rightSelectable && leftEnabled, rightStartY, rightEndY, rightLine);
            Checkable rightContent = rightLine.getContent();
            // Both colors are chosen from the right line's content.
            Color leftColor = this.getLeftColor(rightContent);
            Color rightColor = this.getRightColor(rightContent);
            Assertions.requireNotNull(leftColor);
            Assertions.requireNotNull(rightColor);
            StripeConnection connection = new StripeConnection(leftColor, rightColor, leftRange, rightRange);
            result.add(connection);
         }

         connectorPanel.setConnections(result);
      }
   }

   /**
    * Converts a line's top from the editor widget's coordinates into the target panel's
    * coordinates with Display.map.
    */
   private int computeY(@NotNull LineTextEditor editor, @NotNull Integer line) {
      int lineTop = editor.getLineTop(line, true);
      ConnectorPanel target = this.getTarget();
      Display display = target.getDisplay();
      return display.map(editor.getTextWidget(), target, new Point(0, lineTop)).y;
   }

   @NotNull
   private Map buildConnections() {
      // The map is keyed by the left line, so a second pair for the same left line replaces the
      // first and the right-side pass wins; HashMap iteration gives no particular order.
      HashMap connections = new HashMap();
      Iterator iterator = this.collectLines(this.getLeftSide()).iterator();

      while(iterator.hasNext()) {
         NodeListEntry leftLine = (NodeListEntry)iterator.next();
         Checkable leftContent = leftLine.getContent();
         if (!leftContent.isVisible()) {
            NodeListEntry rightLine = this.mapRightToLeft(leftLine);
            Checkable rightContent = rightLine.getContent();
            if (!rightContent.isVisible()) {
               connections.put(leftLine, rightLine);
            }
         }
      }

      iterator = this.collectLines(this.getRightSide()).iterator();

      while(iterator.hasNext()) {
         NodeListEntry rightLine = (NodeListEntry)iterator.next();
         Checkable rightContent = rightLine.getContent();
         if (!rightContent.isVisible()) {
            NodeListEntry leftLine = this.mapLeftToRight(rightLine);
            Checkable leftContent = leftLine.getContent();
            if (!leftContent.isVisible()) {
               connections.put(leftLine, rightLine);
            }
         }
      }

      return connections;
   }

   @NotNull
   private Collection collectLines(@NotNull AbstractStripeTree tree) {
      GraphPositionCache positionCache = tree.getNodeIndex();
      Collection nodes = tree.getVisibleLines();
      Set result = new LinkedHashSet(nodes.size());

      for (TreeNode2 node : (Collection<TreeNode2>) nodes) {
         NodeListEntry value = (NodeListEntry) node.getValue();
         NodeListEntry previous = positionCache.findPrevious(value);
         NodeListEntry next = positionCache.findNext(value);
         if (previous != null) {
            result.add(previous);
         }
         result.add(value);
         if (next != null) {
            result.add(next);
         }
      }

      return result;
   }
}
