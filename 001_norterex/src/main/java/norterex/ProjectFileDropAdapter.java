/*
 * Drags table rows out as files. Drags start only from the path or name column, and the payload
 * carries the rows only when every row is a ReadOnlyVcsNode. The file transfer then receives one
 * path string per node.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

final class ProjectFileDropAdapter implements DragHandler, TransferSpec {
   public ProjectFileDropAdapter() {
   }

   @Override
   public boolean canDrag(Table table, int column) {
      String text = table.getColumn(column).getText();
      // The column titles are compared exactly, so a renamed or translated header turns off
      // dragging from that column.
      return text.equals("Relative Path") || text.equals("Name");
   }

   @NotNull
   @Override
   public DragPayload createPayload(List items, int column) {
      Iterator iterator = items.iterator();

      // Any row that is not a node makes the whole payload empty. An empty list, or a list of
      // nodes only, becomes a payload of that same list.
      while (true) {
         if (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof ReadOnlyVcsNode) {
               continue;
            }

            return DragPayload.EMPTY;
         }

         return DragPayload.of(items);
      }
   }

   @Override
   public TransferSpec getTransferSpec() {
      return this;
   }

   @NotNull
   @Override
   public Transfer getTransfer() {
      return FileTransfer.getInstance();
   }

   @NotNull
   @Override
   public Object convert(@NotNull List nodes) {
      // Relies on createPayload admitting only ReadOnlyVcsNode rows; any other element would throw
      // ClassCastException at the cast.
      String[] paths = new String[nodes.size()];
      int index = 0;
      Iterator iterator = nodes.iterator();

      while (iterator.hasNext()) {
         ReadOnlyVcsNode node = (ReadOnlyVcsNode)iterator.next();
         paths[index] = TaskContext.getPathKey(node.getDirectRange());
         index++;
      }

      return paths;
   }
}
