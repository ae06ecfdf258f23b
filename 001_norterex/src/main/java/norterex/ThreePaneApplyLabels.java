package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu labels of a three-pane merge editor: the actions that take changes from the left pane into
 * the merge pane, from the merge pane into the right pane, and from the right pane into the merge
 * pane, each for an inner-line change, a line and a selection.
 */
public final class ThreePaneApplyLabels {
	@NotNull final String innerLineMiddle;
	@NotNull final String lineMiddle;
	@NotNull final String selectionMiddle;
	@NotNull final String innerLineRight;
	@NotNull final String lineRight;
	@NotNull final String selectionRight;
	@NotNull final String rightInnerLineLabel;
	@NotNull final String rightLineLabel;
	@NotNull final String rightSelectionLabel;

	public ThreePaneApplyLabels(@NotNull String leftInnerLineLabel, @NotNull String leftLineLabel, @NotNull String leftSelectionLabel,
	                       @NotNull String mergeInnerLineLabel, @NotNull String mergeLineLabel, @NotNull String mergeSelectionLabel,
	                       @NotNull String rightInnerLineLabel, @NotNull String rightLineLabel, @NotNull String rightSelectionLabel) {
		this.innerLineMiddle = leftInnerLineLabel;
		this.lineMiddle = leftLineLabel;
		this.selectionMiddle = leftSelectionLabel;
		this.innerLineRight = mergeInnerLineLabel;
		this.lineRight = mergeLineLabel;
		this.selectionRight = mergeSelectionLabel;
		this.rightInnerLineLabel = rightInnerLineLabel;
		this.rightLineLabel = rightLineLabel;
		this.rightSelectionLabel = rightSelectionLabel;
	}
}
