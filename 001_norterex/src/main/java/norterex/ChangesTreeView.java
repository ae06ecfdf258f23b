/*
 * Adapts a ControlState-backed tree to FileListModel, forwarding each call to one tree method. The
 * constructor installs row equality by path and repository model, then registers a drag source
 * that exports rows as files.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangesTreeView implements FileListModel {
   private final ControlState tree;
   /**
    * Both arguments are cast to ReadOnlyVcsNode, so every row object given to the tree must be
    * such a node or the comparison throws ClassCastException.
    */
   public static final Equivalence comparator = (first, second) -> isSameNode((ReadOnlyVcsNode)first, (ReadOnlyVcsNode)second);

   public ChangesTreeView(@NotNull ControlState tree) {
      this.tree = tree;
      tree.setEquality(comparator);
      // Registers ProjectFileDropAdapter, which starts drags only from the "Relative Path" or
      // "Name" column and exports the dragged nodes as file paths.
      TableDragSource.install(tree, 3, new ProjectFileDropAdapter());
   }

   @Override
   public boolean isLoaded() {
      return this.tree.isDisposed();
   }

   @Override
   public void setRowMapper(Function mapper) {
      this.tree.applyFunction(mapper);
   }

   @Override
   public List getItems() {
      // Returns a new ArrayList, so a caller who changes the result never alters the tree's rows.
      return new ArrayList(this.tree.getRows());
   }

   /**
    * Selects these rows; the flag scrolls the first of them into view.
    */
   @Override
   public void setItems(Collection items, boolean keepSelection) {
      this.tree.setSelectedItems(items, keepSelection);
   }

   @Override
   public void refresh() {
      this.tree.redraw();
   }

   @Override
   public void addListener(MenuFiller filler) {
      this.tree.addRowAction(filler);
   }

   @Override
   public void runTask(Action action) {
      this.tree.addAction(action);
   }

   @Override
   public void addNode(ReadOnlyVcsNode node) {
      this.tree.selectOrReveal(node);
   }

   @Override
   public List getSelectedItems() {
      return this.tree.getSelectedRows();
   }

   @Override
   public Set getSelectedPaths() {
      return Collections.singleton(this.tree.getControl());
   }

   @Override
   public void whenDone(Runnable runnable) {
      this.tree.addDataListener(runnable);
   }

   @Override
   public int getCount() {
      return this.tree.getRowCount();
   }

   @Override
   public void setFilterText(@Nullable String text) {
      this.tree.setFilterText(text);
   }

   @Override
   public void updateSelection(List items, Set selection, boolean flag, boolean otherFlag) {
      TableStyler.setItemsAndFilter(items, selection, flag, this.tree);
   }

   @Override
   public boolean isBusy() {
      return this.tree.isBusy();
   }

   public Control getControl() {
      return this.tree.getControl();
   }

   public boolean hasFocus() {
      return this.tree.getControl().isFocusControl();
   }

   // Nodes are the same if they share the path and belong to the same known repository model.
   private static boolean isSameNode(ReadOnlyVcsNode first, ReadOnlyVcsNode second) {
      if (first == second) {
         // The same reference matches at once, without comparing paths or models.
         return true;
      } else if (!Objects.equals(first.getPath2(), second.getPath2())) {
         return false;
      } else {
         WorkTreeModel firstModel = first.getRepository().getRepo();
         WorkTreeModel secondModel = second.getRepository().getRepo();
         // A node whose repository has no model never matches another node, even at the same path;
         // for example, two distinct nodes for one path whose models are both null compare
         // unequal.
         return firstModel != null && secondModel != null ? Objects.equals(firstModel, secondModel) : false;
      }
   }
}
