/*
 * Supplies the fixed English texts for layout choices and take-block actions in a three-way merge
 * view. Each method taking a boolean names the middle file: true gives the base wording and false
 * the merge wording. A caller that passes one flag throughout gets consistent labels across all
 * layouts.
 */
package norterex;

public final class ConflictLabels {
	public static String allLabel() {
		return "All";
	}

	/**
	 * Label and description pairs for the layouts follow: the full left-middle-right view, the
	 * two-over-one view, and the left or right pairing with the middle file.
	 */
	public static String leftRightAboveBaseLabel(boolean base) {
		return base ? "Left and Right Above Base" : "Left and Right Above Merge";
	}

	public static String baseBelowLabel(boolean base) {
		return base ? "Base Below" : "Merge Below";
	}

	public static String leftBaseRightDescription(boolean base) {
		return base ? "Show the left, base and right file." : "Show the left, merge and right file.";
	}

	public static String leftRightAboveDescription(boolean base) {
		return base ? "Show the left and right files above the base file." : "Show the left and right files above the merge file.";
	}

	public static String leftBaseLabel(boolean base) {
		return base ? "Left and Base" : "Left and Merge";
	}

	public static String leftPlusBaseLabel(boolean base) {
		return base ? "Left + Base" : "Left + Merge";
	}

	public static String leftBaseDescription(boolean base) {
		return base ? "Show the left and base file." : "Show the left and merge file.";
	}

	public static String baseRightLabel(boolean base) {
		return base ? "Base and Right" : "Merge and Right";
	}

	public static String basePlusRightLabel(boolean base) {
		return base ? "Base + Right" : "Merge + Right";
	}

	public static String baseRightDescription(boolean base) {
		return base ? "Show the base and right file." : "Show the merge and right file.";
	}

	/**
	 * The take texts need no flag, because they always refer to the merge result.
	 */
	public static String takeLeftLabel() {
		return "Take Left";
	}

	public static String takeLeftDescription() {
		return "Take the left block to the merge result. Depending on the left block, this will insert, replace or delete at the merge result.";
	}

	public static String takeRightLabel() {
		return "Take Right";
	}

	public static String takeRightDescription() {
		return "Take the right block to the merge result. Depending on the right block, this will insert, replace or delete at the merge result.";
	}

	/**
	 * Each combined take has a long label and a description, plus a shorter comma form of the
	 * label further down.
	 */
	public static String takeLeftThenRightLabel() {
		return "Take Left, then Right Block";
	}

	public static String takeLeftThenRightDescription() {
		return "Take the left block, then the right one.";
	}

	public static String takeLeftRightLabel() {
		return "Take Left, Right";
	}

	public static String takeRightThenLeftLabel() {
		return "Take Right, then Left Block";
	}

	public static String takeRightThenLeftDescription() {
		return "Take the right block, then the left one.";
	}

	public static String takeRightLeftLabel() {
		return "Take Right, Left";
	}
}
