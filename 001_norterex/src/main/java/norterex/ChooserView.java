/*
 * Callbacks for a row-based view: refresh, message, add row, clear.
 */
package norterex;

public interface ChooserView {
	void refresh();

	void showMessage(String message);

	void addRow(BlameBuilder range, RefGraph path, int index, int row, int col, boolean bold);

	void clear();
}
