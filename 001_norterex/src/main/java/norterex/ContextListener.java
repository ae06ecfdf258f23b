package norterex;

/**
 * Told of every change of the context or model that it is registered with (see
 * {@link ListModelBase#addListener(ContextListener)}); called on the SWT thread.
 */
public interface ContextListener {
	/**
	 * Runs on the SWT thread, so it may update widgets directly.
	 */
	void contextChanged();
}
