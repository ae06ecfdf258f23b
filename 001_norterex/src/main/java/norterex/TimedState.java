package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The idle level of a frame together with the time since which the frame is idle.
 */
final class TimedState {
	/**
	 * Both fields are final, so an instance never changes after construction.
	 */
	private final long timestamp;
	@NotNull
	private final TaskState state;

	TimedState(long timestamp, @NotNull TaskState state) {
		this.timestamp = timestamp;
		this.state = state;
	}

	long getTimestamp() {
		return timestamp;
	}

	@NotNull
	TaskState getState() {
		return state;
	}
}
