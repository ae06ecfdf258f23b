/*
 * Starts a daemon thread that keeps logging every thread's stack to "sc.threaddumps", either at
 * startup when the threadDumps.autostart property is true or once through this action, which then
 * disables itself. The static started flag, set by both paths, stops the action from starting
 * another thread.
 */
package norterex;

import java.util.Arrays;
import java.util.Iterator;

public class ThreadDumpTask extends Action {
	static final Logger2 threadDumpLog;

	public static void start(LicenseStatus owner) {
		if (autostart) {
			startThread(owner);
		}
	}

	public static String formatStackTrace(StackTraceElement[] stackParts) {
		final StringBuilder sb = new StringBuilder();
		// Frames are joined with "\t@" only between them, so frames a, b, c give "a\t@b\t@c" and
		// an empty array gives "".
		final Iterator<StackTraceElement> it = Arrays.asList(stackParts).iterator();
		while (it.hasNext()) {
			sb.append(it.next().toString());
			if (it.hasNext()) {
				sb.append("\t@");
			}
		}
		return sb.toString();
	}

	public ThreadDumpTask(LicenseStatus owner) {
		this.owner = owner;
	}

	@Override
	protected void execute() {
		if (started) {
			return;
		}
		setEnabled(false);
		startThread(owner);
	}

	private static void startThread(LicenseStatus owner) {
		started = true;
		final Thread thread = new ThreadDumpThread(owner);
		thread.setDaemon(true);
		thread.start();
	}

	private static final boolean autostart;
	static {
		threadDumpLog = Log.getLogger("sc.threaddumps");
		autostart = SystemProperties.getBoolean("threadDumps.autostart", false);
		sleepMillis = SystemProperties.getInt("threadDumps.sleepMillis", 0, Integer.MAX_VALUE, 500);
	}

	static final long sleepMillis;
	private static boolean started;

	private final LicenseStatus owner;
}
