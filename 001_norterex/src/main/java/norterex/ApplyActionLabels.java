package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu labels of the apply actions of a merge editor whose merge pane is the result: the actions
 * that take an inner-line change, a line or a selection into the merge pane, and those that take
 * them from the merge pane into the right pane.
 */
public final class ApplyActionLabels {
	@NotNull private final String mergeInnerLineLabel;
	@NotNull private final String mergeLineLabel;
	@NotNull private final String mergeSelectionLabel;
	@NotNull private final String rightInnerLineLabel;
	@NotNull private final String rightLineLabel;
	@NotNull private final String rightSelectionLabel;

	public ApplyActionLabels(@NotNull String mergeInnerLineLabel, @NotNull String mergeLineLabel, @NotNull String mergeSelectionLabel,
	                         @NotNull String rightInnerLineLabel, @NotNull String rightLineLabel, @NotNull String rightSelectionLabel) {
		this.mergeInnerLineLabel = mergeInnerLineLabel;
		this.mergeLineLabel = mergeLineLabel;
		this.mergeSelectionLabel = mergeSelectionLabel;
		this.rightInnerLineLabel = rightInnerLineLabel;
		this.rightLineLabel = rightLineLabel;
		this.rightSelectionLabel = rightSelectionLabel;
	}

	/**
	 * Both the left and the right pane apply into the merge pane with the same labels.
	 */
	@NotNull
	public ThreePaneApplyLabels toStatusListener() {
		return new ThreePaneApplyLabels(mergeInnerLineLabel, mergeLineLabel, mergeSelectionLabel,
				rightInnerLineLabel, rightLineLabel, rightSelectionLabel,
				mergeInnerLineLabel, mergeLineLabel, mergeSelectionLabel);
	}
}
