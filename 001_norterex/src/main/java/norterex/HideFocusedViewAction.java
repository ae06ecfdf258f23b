/*
 * When executed, this action asks the DockManager to hide the control that currently has focus.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class HideFocusedViewAction extends Action {

	private final @NotNull DockManager host;

	public HideFocusedViewAction(@NotNull DockManager host) {
		super();

		this.host = host;
	}

	@Override
	protected void execute() {
		host.hideFocusedControl();
	}

}
