/*
 * Action that toggles the DockManager between normal and maximized layout, with a label that
 * follows the layout state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action to toggle the current view between normal and maximized mode.
 *
 */
public final class MaximizeToggle extends Action {

	private final @NotNull DockManager host;

	public MaximizeToggle(@NotNull DockManager host) {
		super();

		this.host = host;

		setState(ActionState.changing);

		// Calls super.setText because this class's setText override ignores every value, so only
		// this listener changes the label.
		host.addLayoutListener(() -> super.setText(host.isMaximized() ? "Restore Maximized View" : "Maximize View"));
	}

	/**
	 * Ignored.
	 */
	@Override
	public void setText(@Nullable String value) {
	}

	@Override
	protected void execute() {
		host.toggleMaximize();
	}

}
