/*
 * Applies style to a document's rows; reset clears any state an implementation holds.
 */
package norterex;

public interface StyleUpdater {
	void applyStyle(DocumentView view, RowModel rows);

	void reset();
}
