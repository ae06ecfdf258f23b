/*
 * Loops forever: logs a header with the lowercased author email and build number, then one line
 * per thread sorted by name as the name, "\t@@" and its formatted stack, then sleeps for
 * ThreadDumpTask.sleepMillis.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ThreadDumpThread extends Thread {
	ThreadDumpThread(LicenseStatus context) {
		this.context = context;
	}

	@Override
	public void run() {
		while (true) {
			ThreadDumpTask.threadDumpLog.info("Thread dump: " + GitUser.getAuthorEmail().toLowerCase() + "," + context.getBuildNumber());
			final Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
			for (Thread thread : CollectionUtils.sortedCopy(threads.keySet(),
					(Comparator<Thread>) (o1, o2) -> Comparators.compareNullable(o1.getName(), o2.getName()))) {
				StackTraceElement[] stackParts = threads.get(thread);
				ThreadDumpTask.threadDumpLog.info(thread.getName() + "\t@@" + ThreadDumpTask.formatStackTrace(stackParts));
			}

			// Converts milliseconds to seconds, so 500 becomes 0.5.
			ThreadUtils.sleepSeconds(ThreadDumpTask.sleepMillis / 1000f);
		}
	}

	final LicenseStatus context;
}
