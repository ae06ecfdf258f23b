/*
 * Decides which table columns start a drag, builds the payload, and may add an extra transfer
 * type.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface DragHandler {

    boolean canDrag(Table table, int column);

    @NotNull
    DragPayload createPayload(List elements, int x);

    @Nullable
    TransferSpec getTransferSpec();
}
