package norterex;

/**
 * How idle a frame is; a frame without a level is in use.
 */
public enum TaskState {
	/**
	 * The frame is not the active window.
	 */
	INACTIVE,
	/**
	 * The frame is minimized.
	 */
	MINIMIZED
}
