package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetSessionAction extends Action {
	@NotNull
	private final HostingProviders action;

	public ResetSessionAction(@NotNull final HostingProviders providers) {
		super();
		this.action = providers;
	}

	@Override
	protected void execute() {
		// Calls getUuids with a null argument.
		this.action.getUuids(null);
	}
}
