/*
 * Speed search over a node tree. install attaches it to the tree's control, where the key listener
 * registered by the SpeedSearch constructor keeps the instance reachable. Each search gets a
 * predicate from the HierarchyMatchFunction and collects the candidate nodes through it. It keeps
 * the matches in that order, and nextIndex chooses which one to select from the direction and the
 * current selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchTreeFunction extends SpeedSearch {
   private final AbstractNodeTree tree;
   private final HierarchyMatchFunction collector;

   public static void install(@NotNull AbstractNodeTree tree, @NotNull HierarchyMatchFunction collector) {
      if (tree == null) {
         $$$reportNull$$$0(0);
      }

      if (collector == null) {
         $$$reportNull$$$0(1);
      }

      new SearchTreeFunction(tree, collector);
   }

   private SearchTreeFunction(@NotNull AbstractNodeTree tree, @NotNull HierarchyMatchFunction collector) {
      super(tree.getTree());
      if (tree == null) {
         $$$reportNull$$$0(2);
      }

      if (collector == null) {
         $$$reportNull$$$0(3);
      }

      this.tree = tree;
      this.collector = collector;
   }

   @Override
   protected boolean search(@NotNull String text, int direction) {
      if (text == null) {
         $$$reportNull$$$0(4);
      }

      Predicate predicate = this.collector.predicateFor(text);
      List allNodes = this.collector.collectNodes(this.tree);
      TreeNode selected = this.tree.getSingleSelection();
      // A selected node outside the collected list gives no match and leaves the selection
      // unchanged.
      if (selected != null && !allNodes.contains(selected)) {
         return false;
      } else {
         List matches = new ArrayList();
         int selectedIndex = 0;

         for (Object o : allNodes) {
            TreeNode node = (TreeNode)o;
            // selectedIndex ends as the number of matches before the selected node, which is also
            // its own index in matches when it matches.
            if (selected != null && node == selected) {
               selectedIndex = matches.size();
            }

            if (predicate.test(node)) {
               matches.add(node);
            }
         }

         if (matches.isEmpty()) {
            return false;
         } else {
            TreeNode target = (TreeNode)matches.get(this.nextIndex(direction, matches, selected, selectedIndex));
            this.tree.setSelectedNode(target);
            return true;
         }
      }
   }

   /**
    * -2 picks the first match, 2 the last, and no selection picks the first. If the selection is
    * not a match, -1 picks the match just before it and any other direction the first one after
    * it. With two matches before it, -1 gives 1 and 1 gives 2; wrapIndex turns -1 into the last
    * index and size into 0. If the selection matches, 0 keeps it, -1 steps one match back and 1
    * one forward.
    */
   private int nextIndex(int direction, List matches, @Nullable TreeNode selected, int selectedIndex) {
      if (direction == -2) {
         return 0;
      } else if (direction == 2) {
         return matches.size() - 1;
      } else if (selected == null) {
         return 0;
      } else {
         int index = matches.indexOf(selected);
         if (index < 0) {
            return direction == -1 ? wrapIndex(selectedIndex - 1, matches.size()) : wrapIndex(selectedIndex, matches.size());
         } else if (direction == 0) {
            return index;
         } else {
            return direction == -1 ? wrapIndex(selectedIndex - 1, matches.size()) : wrapIndex(selectedIndex + 1, matches.size());
         }
      }
   }

   // Reports a violated @NotNull contract.
   private static void $$$reportNull$$$0(int index) {
      Object[] args = new Object[1];
      switch (index) {
      case 1:
      case 3:
         args[0] = "1";
         break;
      default:
         args[0] = "0";
      }

      String formatted = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(formatted);
   }
}
