package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * An action which checks that a CgJRepository is only
 * accessed from the thread that created it and that it
 * has not been closed.
 */
class ThreadBoundResource implements VoidAction {
	/**
	 * Always true in this class, so run() never returns early.
	 */
	private final boolean	open;
	private final @NotNull Path path;
	private final @NotNull Thread owner;
	private final Exception creationTrace;

	private boolean closed;
	private Exception closeTrace;
	private boolean reported;

	ThreadBoundResource(@NotNull Path path, @NotNull Thread owner) {
		this.open = true;
		this.path = path;
		this.owner = owner;
		this.creationTrace = new Exception();
	}

	@Override
	public final void run() {
		if (!open) return;

		checkThread();
		
		// Use after close is thrown only once; later calls pass silently, with the close site's
		// trace as cause.
		if (closed && !reported) {
			reported = true;
			throw new LocalizedException("closed", closeTrace);
		}
	}

	void markClosed() {
  	// Repeat calls keep the trace of the first close.
  	if (closed) return;

  	closed = true;
  	closeTrace = new Exception();
  }

	private void checkThread() {
	  Thread currentThread = Thread.currentThread();

	  if (owner != currentThread) {
			throw new BugException("CgJRepository " + path + " was created in thread '" + owner + "' but is now accessed in thread '" + currentThread + "'");
		}
  }
}
