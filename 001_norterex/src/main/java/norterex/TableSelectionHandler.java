/*
 * Drag handler shared by both ListChooser tables: a drag starts only when x is 0, and the payload
 * wraps the dragged selection through DragPayload.of.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

class TableSelectionHandler implements DragHandler {
	TableSelectionHandler( ListChooser listChooser ) {
	}

	@Override
	public boolean canDrag( Table table, int x ) {
		return x == 0;
	}

	@Override
	@NotNull
	public DragPayload createPayload( List selection, int x ) {
		return DragPayload.of( selection );
	}

	@Override
	public TransferSpec getTransferSpec() {
		return null;
	}
}
