/*
 * Clears the changed flag on every row of the model and keeps no state, so reset does nothing.
 */
package norterex;

public final class ClearingStyleUpdater implements StyleUpdater {
	@Override
	public void applyStyle(DocumentView view, RowModel rows) {
		int count = rows.getRowCount();

		for(int i = 0; i < count; ++i) {
			((ChangeFlagNode)rows.getRow(i)).setChanged(false);
		}

	}

	@Override
	public void reset() {
	}
}
