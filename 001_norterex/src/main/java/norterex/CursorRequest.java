package norterex;

/**
 * Handle for one cursor layer; making it active may change the shown cursor.
 */
public interface CursorRequest
{
	/**
	 * Sets whether the cursor is active.
	 */
	void setActive(boolean active);
}
