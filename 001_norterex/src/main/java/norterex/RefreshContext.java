package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a background refresh of a log model reports its progress.
 */
public interface RefreshContext {
	/**
	 * RefreshRunnable sets its "Scheduling" text here and clears it again.
	 */
	@NotNull
	ProgressSink getProgress();
}
