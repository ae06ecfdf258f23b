package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches the shells of the registered frames and reports their idle level to the scheduler:
 * minimized, not active, or in use. Runs on the display thread.
 */
final class ListenerInstaller implements Runnable {
	private final IdleTaskScheduler owner;

	ListenerInstaller(@NotNull IdleTaskScheduler owner) {
		this.owner = owner;
	}

	/**
	 * Prepares the display; the shells are watched one by one as their frames get registered.
	 */
	@Override
	public void run() {
		DisplayManager.checkSwtThread();
		IdleTaskScheduler.log.debug("Idle detection ready on " + Display.getCurrent());
	}

	/**
	 * Installs the listeners on the shell of the frame and returns its current idle level.
	 */
	@Nullable
	TaskState install(@NotNull RepositoryFrame frame) {
		Shell shell = frame.getShell();
		Listener listener = event -> {
			// Locked on the scheduler, so level changes do not interleave with its other
			// synchronized work.
			synchronized (owner) {
				// Events can still arrive while the shell goes away; a disposed shell is not
				// queried.
				if (!shell.isDisposed()) {
					// For a deactivate event, the event type alone marks the shell inactive.
					owner.setIdleLevel(frame, levelOf(shell, event.type == SWT.Deactivate));
				}
			}
		};
		shell.addListener(SWT.Activate, listener);
		shell.addListener(SWT.Deactivate, listener);
		shell.addListener(SWT.Iconify, listener);
		shell.addListener(SWT.Deiconify, listener);
		// The starting level comes from the display's active shell, because no event has arrived
		// yet.
		return levelOf(shell, shell.getDisplay().getActiveShell() != shell);
	}

	@Nullable
	private static TaskState levelOf(@NotNull Shell shell, boolean inactive) {
		if (shell.getMinimized()) {
			return TaskState.MINIMIZED;
		}
		// null means the frame is in use.
		return inactive ? TaskState.INACTIVE : null;
	}
}
