package norterex;

/**
 * Notified about some event.
 */
public interface BindingListener
{
	/**
	 * Carries no event data; receivers re-read any state they need.
	 */
	void changed();
}
