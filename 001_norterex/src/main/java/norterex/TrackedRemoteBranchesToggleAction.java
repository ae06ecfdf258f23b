package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles whether the tracked remote branches of the shown branches are included in the Log.
 */
final class TrackedRemoteBranchesToggleAction extends Action {
	private final AnchorTracker tracker;

	public TrackedRemoteBranchesToggleAction(@NotNull AnchorTracker tracker) {
		this.tracker = tracker;
		setSelectable(true);
		syncWithTracker();
	}

	@Override
	protected void execute() {
		// The new state is the inverse of the checkbox, which was last synced from the tracker.
		tracker.setEnabled(!isSelected());
		// Re-reads the tracker, which ignores the change while no model is loaded.
		syncWithTracker();
	}

	private void syncWithTracker() {
		setSelected(tracker.isEnabled());
	}
}
