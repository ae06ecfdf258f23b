package norterex;

/**
 * A runnable that does nothing, for callbacks that are not needed.
 */
public final class NoOpRunnable implements Runnable {
	/**
	 * The constructor is private, so this shared instance is the only one.
	 */
	public static final Runnable NO_OP = new NoOpRunnable();

	private NoOpRunnable() {
	}

	@Override
	public void run() {
	}
}
