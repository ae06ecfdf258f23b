/*
 * Action that, when executed, calls getUuids with a null argument on the hosting providers object
 * it was constructed with.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AccessHostingProvidersAction extends Action {
	@NotNull
	private final HostingProviders action;

	public AccessHostingProvidersAction(@NotNull final HostingProviders providers) {
		super();
		this.action = providers;
	}

	@Override
	protected void execute() {
		this.action.getUuids(null);
	}
}
