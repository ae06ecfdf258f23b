package norterex;

/**
 * Where a {@link TinyPopup} appears relative to its control.
 */
public enum PopupPlacement {
	/** Centered over the control. */
	CENTER,
	/** Centered in the upper half of the control. */
	TOP_HALF,
	/** Centered in the lower half of the control. */
	BOTTOM_HALF,
	/** Just below the mouse pointer. */
	CURSOR
}
