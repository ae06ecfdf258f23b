package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;

/**
 * Installs an SWT drag source on a tree component.
 * Provides DnD initialization and cleanup.
 */
public final class TreeDragSource extends DragSourceAdapter {

  private final AbstractNodeTree tree;
  private final DragObjectProvider provider;

  /**
   * Registers the drag source with the list transfer only; the dragged object itself travels
   * through DraggedObjectHolder, not through the transfer data.
   */
  public static void install(@NotNull AbstractNodeTree tree, int operations, DragObjectProvider provider) {
    tree.addDragSource(operations, new Transfer[]{ListTransfer.getInstance()}, new TreeDragSource(tree, provider));
  }

  private TreeDragSource(@NotNull AbstractNodeTree tree, @NotNull DragObjectProvider provider) {
    this.tree = tree;
    this.provider = provider;
  }

  @Override
  public void dragStart(DragSourceEvent event) {
    // The selection is refreshed first so the check below sees the node under the drag, not an
    // older selection.
    tree.updateSelection();
    // accept single selections only right now
    List list = tree.getSelectedNodes();
    // Drags with zero or several selected nodes are refused.
    if (list.size() != 1) {
      event.doit = false;
      return;
    }
    TreeNode node = (TreeNode) list.getFirst();
    Object object = this.provider.getDraggedObject(node);
    // A null from the provider means the node cannot be dragged, so the drag is cancelled before
    // any state is changed.
    if (object == null) {
      event.doit = false;
      return;
    }

    // The active flag and the clipboard object are set only after every check passes; dragFinished
    // undoes both.
    setDragActive(true);
    DraggedObjectHolder.setValue(object);
  }

  @Override
  public void dragFinished(DragSourceEvent event) {
    setDragActive(false);
    DraggedObjectHolder.clearValue();
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    if (!ListTransfer.getInstance().isSupportedType(event.dataType)) {
      event.doit = false;
      return;
    }
    // The transfer data carries only this class name as a marker; receivers take the real object
    // from DraggedObjectHolder.
    event.data = new String[]{TreeDragSource.class.getName()};
  }

  private void setDragActive(boolean active) {
    tree.setSelectionActive(active);
  }
}
