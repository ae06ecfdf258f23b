package norterex;

/**
 * Notified about some event.
 */
public interface ChangeListener3
{
	/**
	 * Carries no event data; receivers re-read any state they need.
	 */
	void changed();
}
