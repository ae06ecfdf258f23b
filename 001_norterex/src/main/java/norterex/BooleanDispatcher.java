package norterex;

/**
 * Callback for a yes/no outcome: onEnabled when the operation may go on, onDisabled when it was
 * declined. Declining does nothing unless a subclass handles it.
 */
public abstract class BooleanDispatcher {

	/**
	 * The only outcome a subclass must implement.
	 */
	public abstract void onEnabled();

	public void onDisabled() {
	}
}
