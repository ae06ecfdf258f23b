package norterex;

/**
 * Handles selection changes.
 */
public interface RowSelectionListener
{
	/**
	 * Called after the row selection changes.
	 */
	void rowSelectionChanged();
}
