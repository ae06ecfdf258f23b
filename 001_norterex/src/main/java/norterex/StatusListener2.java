package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu labels of a three-pane merge editor: the actions that take changes from the left pane into
 * the merge pane, from the merge pane into the right pane, and from the right pane into the merge
 * pane, each for an inner-line change, a line and a selection.
 */
public final class StatusListener2 {
	@NotNull private final String leftInnerLineLabel;
	@NotNull private final String leftLineLabel;
	@NotNull private final String leftSelectionLabel;
	@NotNull private final String mergeInnerLineLabel;
	@NotNull private final String mergeLineLabel;
	@NotNull private final String mergeSelectionLabel;
	@NotNull private final String rightInnerLineLabel;
	@NotNull private final String rightLineLabel;
	@NotNull private final String rightSelectionLabel;

	public StatusListener2(@NotNull String leftInnerLineLabel, @NotNull String leftLineLabel, @NotNull String leftSelectionLabel,
	                       @NotNull String mergeInnerLineLabel, @NotNull String mergeLineLabel, @NotNull String mergeSelectionLabel,
	                       @NotNull String rightInnerLineLabel, @NotNull String rightLineLabel, @NotNull String rightSelectionLabel) {
		this.leftInnerLineLabel = leftInnerLineLabel;
		this.leftLineLabel = leftLineLabel;
		this.leftSelectionLabel = leftSelectionLabel;
		this.mergeInnerLineLabel = mergeInnerLineLabel;
		this.mergeLineLabel = mergeLineLabel;
		this.mergeSelectionLabel = mergeSelectionLabel;
		this.rightInnerLineLabel = rightInnerLineLabel;
		this.rightLineLabel = rightLineLabel;
		this.rightSelectionLabel = rightSelectionLabel;
	}
}
