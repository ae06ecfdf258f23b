package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action to show the docked view with the given id, docking it again if it is hidden.
 */
public final class NamedLayoutAction extends Action {

	private final @NotNull String key;
	private final @NotNull DockManager host;

	public NamedLayoutAction(@NotNull String key, @NotNull DockManager host) {
		super();

		this.key = key;
		this.host = host;
	}

	@Override
	protected void execute() {
		// The key is passed unchanged to the dock manager, which shows or re-docks the view.
		host.showControl(key);
	}

}
