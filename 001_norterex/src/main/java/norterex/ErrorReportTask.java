package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Looks for crash files the Java VM has left in the log directory (hs_err_pid%p.log) and logs
 * them, so they are part of the next report.
 */
final class ErrorReportTask implements Runnable {
	private final ErrorReporter owner;
	private final Logger2 log;
	private final ShellScope scope;

	ErrorReportTask(@NotNull ErrorReporter owner, @NotNull Logger2 log, @NotNull ShellScope scope) {
		this.owner = owner;
		this.log = log;
		this.scope = scope;
	}

	@Override
	public void run() {
		// Without a log directory there is nothing to search and nothing is logged.
		Path logDir = owner.dialogs.getPath();
		if (logDir == null) {
			return;
		}
		// Only the path of each crash file is logged, at warn level, not its content.
		for (Path crashFile : (List<Path>) owner.listMatchingFiles("hs_err_pid%p.log", logDir)) {
			log.warn("The Java VM has crashed, see " + crashFile + " (reported for " + scope + ")");
		}
	}
}
