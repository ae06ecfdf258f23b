/*
 * Makes an SWT table a drag source whose payload comes from a DragHandler. The constructor
 * registers the transfer types and a TableDragListener with the model. onDragStart decides for
 * each event whether a drag begins and what it carries, and stores the dragged list in
 * DraggedObjectHolder. onDragFinished notifies the optional ProgressListener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableDragSource {

    static final Logger2 LOG = Log.getLogger("q.table.dnd");

    // fields
    private final ControlState model;
    private final DragHandler handler;
    private final ProgressListener listener;

    boolean dragActive;

    /**
     * Registers drag support without a progress listener; the created object is not returned.
     */
    public static void install(@NotNull ControlState model, int operations, @NotNull DragHandler handler) {
        create(model, operations, handler, null);
    }

    protected TableDragSource(@NotNull ControlState model, @NotNull DragHandler handler, int operations, @Nullable ProgressListener listener) {
        this.model = model;
        this.handler = handler;
        this.listener = listener;
        // ListTransfer always comes first; the handler's transfer is added only when it supplies a
        // TransferSpec.
        List transfers = new ArrayList(2);
        transfers.add(ListTransfer.getInstance());
        TransferSpec spec = handler.getTransferSpec();
        if (spec != null) {
            transfers.add(spec.getTransfer());
        }

        model.enableDrag(operations, (Transfer[]) transfers.toArray(new Transfer[0]), new TableDragListener(this, listener, transfers, spec));
    }

    @NotNull
    protected List getDragItems(@NotNull Object source) {
        return this.model.getSelectedRows();
    }

    protected void onDragFinished(@Nullable Object source, boolean move) {
        if (this.listener != null) {
            this.listener.end();
        }

    }

    @Nullable
    List onDragStart(DragSourceEvent e) {
        // Vetoed up front so that every early return below cancels the drag; only the final
        // success path sets doit back to true.
        e.doit = false;
        Table table = this.model.getTable();
        TableItem item = table.getItem(new Point(e.x, e.y));
        if (item == null) {
            return null;
        } else {
            boolean supports = false;

            // Checks column indices from 0 up to and including the visible column count, and stops
            // at the first cell that contains the pointer and that the handler allows.
            for (int i = 0; i <= this.model.getVisibleColumns().size(); ++i) {
                if (item.getBounds(i).contains(e.x, e.y) && this.handler.canDrag(table, i)) {
                    supports = true;
                    break;
                }
            }

            if (!supports) {
                return null;
            } else {
                Object source = this.model.getRowObject(item);
                List items = this.getDragItems(source);
                if (items.isEmpty()) {
                    return null;
                } else {
                    // For example, three selected rows pressed over an allowed column give the
                    // handler those three rows and the pointer's x; an empty result from it vetoes
                    // the drag.
                    DragPayload payload = this.handler.createPayload(items, e.x);
                    List toBeDragged = payload.getItems();
                    if (toBeDragged.isEmpty()) {
                        return null;
                    } else {
                        Image image = payload.getImage();
                        // The offsets matter only with an image, so they are left as they are
                        // otherwise.
                        if (image != null) {
                            e.image = image;
                            e.offsetX = payload.getOffsetX();
                            e.offsetY = payload.getOffsetY();
                        }

                        DraggedObjectHolder.setValue(toBeDragged);
                        e.doit = true;
                        return toBeDragged;
                    }
                }
            }
        }
    }

    private static void create(@NotNull ControlState model, int operations, @NotNull DragHandler handler, @Nullable ProgressListener listener) {
        new TableDragSource(model, handler, operations, listener);
    }
}
