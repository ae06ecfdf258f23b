/*
 * Provides table drag-and-drop for a ReorderDropCallback, which chooses between inserting between
 * rows and dropping onto a row. computeDropIndex reads the pointer and asks the callback about the
 * hovered row and the row boundary. It records the choice in insertIndex or dropIndex and returns
 * 0, 1, 2 or 4. moveItems then acts on whichever field is non-negative. The fields are state
 * shared between the two calls, so moveItems relies on the latest computeDropIndex for the same
 * drag.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Drop handler for a table that lets a {@link ReorderDropCallback} decide whether
 * items are dropped between or onto existing table items.
 */
public final class TableDropHandler
        extends AbstractTableDropHandler
{
    private final ReorderDropCallback callback;
    /**
     * Boundary slot for moveItem, or -1 when not inserting.
     */
    private int insertIndex;
    /**
     * Row for performDrop, or -1 when there is none.
     */
    private int dropIndex;

    public static void install(@NotNull ControlState viewer, @NotNull ReorderDropCallback callback) {
        new TableDropHandler(viewer, callback);
    }

    private TableDropHandler(@NotNull ControlState viewer, @NotNull ReorderDropCallback callback) {
        super(viewer);
        Assertions.assertTrue(!viewer.isBusy());

        this.callback = callback;
    }

    @Override
    protected int computeDropIndex(@NotNull List payload, @NotNull Point p, @NotNull ControlState table) {
        int testResult = 0;
        Table control = table.getTable();

        int targetIndex = -1;
        TableItem targetItem = control.getItem(p);
        if (targetItem != null) {
            targetIndex = control.indexOf(targetItem);
            Assertions.assertTrue(targetIndex >= 0);

            // A negative result rules the row out as a target, and zero makes the fallback result
            // 1.
            int rowResult = callback.computeDropIndex(payload, targetIndex, p.x);
            if (rowResult < 0) {
                targetIndex = -1;
            } else if (rowResult == 0) {
                testResult = 1;
            }
        }

        int boundaryIndex = findSlot(p, control);
        // A negative findSlot result -1 - index turns into index + 1, the slot after that row.
        // Example: the lower half of row 2 gives -3 and so insertIndex 3, while the upper half
        // gives 2.
        insertIndex = boundaryIndex >= 0 ? boundaryIndex : -boundaryIndex;
        Assertions.assertTrue(insertIndex >= 0);

        if (callback.canDrop(payload, insertIndex)) {
            // The middle third of a row drops onto the row itself.
            if (targetItem != null && targetIndex >= 0) {
                Rectangle rect = targetItem.getBounds();
                // Example: a 30-pixel row gives offset 10, so the band from rect.y+10 to rect.y+20
                // drops onto the row.
                int offset = rect.height / 3;

                if (RangeUtils.isInRange(rect.y + offset,
                                                  p.y,
                                                  rect.y + rect.height - offset)) {
                    dropIndex = targetIndex;
                    insertIndex = -1;
                    return 1;
                }
            }

            dropIndex = -1;
            // Returns 2 when findSlot gave a non-negative slot and 4 when it gave a lower-half or
            // after-last value.
            return boundaryIndex >= 0 ? 2 : 4;
        }

        // Insertion refused: fall back to the hovered row, which is -1 when there is none or when
        // computeDropIndex rejected it.
        insertIndex = -1;
        dropIndex = targetIndex;

        return testResult;
    }

    @Override
    protected void moveItems(@NotNull List items, int itemIndex, @NotNull ControlState table) {
        if (insertIndex >= 0) {
            // A slot equal to the row count appends after the last row; larger slots are ignored.
            if (insertIndex > table.getRowCount()) {
                return;
            }

            callback.moveItem(items, insertIndex);
        } else if (dropIndex >= 0) {
            // dropIndex must name an existing row.
            if (dropIndex >= table.getRowCount()) {
                return;
            }

            callback.performDrop(items, dropIndex, itemIndex);
        }
    }

    /**
     * A point on no item but above the last row's bottom yields 0, as does an empty table; a point
     * below the last row yields the slot after it.
     */
    private int findSlot(Point p, Table table)
    {
        // Returns the row index when the point is in the upper half of a row,
        // and -1 - index when it is in the lower half or below the last row.
        TableItem item = table.getItem(p);
        if (item != null) {
            int index = table.indexOf(item);
            Assertions.assertTrue(index >= 0);

            Rectangle r = item.getBounds();

            return p.y > r.y + r.height / 2 ? -1 - index : index;
        }

        int numItems = table.getItemCount();
        if (numItems == 0) {
            return 0;
        }

        int tail = numItems - 1;
        Rectangle r = table.getItem(tail).getBounds();
        if (p.y < r.y + r.height) {
            return 0;
        }

        return -1 - tail;
    }
}
