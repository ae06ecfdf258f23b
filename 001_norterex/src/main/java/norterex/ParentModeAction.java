/*
 * Radio action tied to a graph presenter's color mode through a shared notifier. execute sets the
 * mode, resets the graph and then fires the change. Every action listening on the same notifier
 * then recomputes whether it is enabled.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Switches the repository to a fixed parent mode; enabled only while that mode is not already current.
 */
final class ParentModeAction extends Action {
	private final ParentMode mode;
	private final LogGraphPresenter repoState;
	private final ChangeNotifier bus;

	public ParentModeAction(@NotNull ParentMode mode, @NotNull LogGraphPresenter repoState, @NotNull ChangeNotifier bus) {
		this.mode = mode;
		this.repoState = repoState;
		this.bus = bus;

		this.setVisible(true);
		this.setRadio(true);
		this.updateEnabled();

		// The listener ignores the mode it receives and rereads the presenter, so the enabled
		// state always follows the presenter.
		bus.addListener(newMode -> updateEnabled());
	}

	@Override
	protected void execute() {
		this.repoState.setColorMode(this.mode);
		this.repoState.refreshInternal(GraphUpdateMode.RESET, false, null, Collections.emptySet());
		// Fired after setColorMode, so listeners that call getColorMode see the new mode and this
		// action becomes disabled.
		this.bus.fireChanged(this.mode);
	}

	private void updateEnabled() {
		this.setEnabled(this.mode != this.repoState.getColorMode());
	}
}
