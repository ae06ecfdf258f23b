package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Schedules loading tasks.
 */
public interface DataLoaderScheduler {
	/**
	 * Schedules a task to be executed.
	 * @param task the task to be scheduled.
	 */
	void schedule(@NotNull DataLoader task);

	/**
	 * Runs or drains tasks that are already scheduled.
	 */
	void flush();
}
