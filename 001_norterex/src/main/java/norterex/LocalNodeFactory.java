/*
 * Drop action that, when run, builds a checkout of the drop target's state, taking the history
 * provider, options and Git settings from the owning menu builder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LocalNodeFactory extends AbstractDropAction {

	/**
	 * cache0 goes to the superclass while cache supplies the operation host; the builder's options
	 * are read only when the operation is created.
	 */
	LocalNodeFactory(DropMenuBuilder builder, String desc, String tip, RepoPaths postUpdate, ActionContext3 cache0, DropTargetInfo popup, ActionContext3 cache) {
		super(desc, tip, postUpdate, cache0);
		this.owner = builder;
		this.source = popup;
		this.cache = cache;
	}

	@Override
	@NotNull
	protected CommandHandler createOperation(@NotNull RepoPaths queue, @NotNull ShellScope shell) {
		if( queue == null ) {
			throw new IllegalArgumentException();
		}
		if( shell == null ) {
			throw new IllegalArgumentException();
		}
		return new CheckoutOperation(
			queue,
			CheckoutRequest.of(this.source.getState(), null, false, false),
				owner.options.getHistoryProvider(),
				cache.getOperationHost(),
			owner.options,
			owner.options.getGitSettings(),
			shell);
	}

	private final DropTargetInfo source;
	private final ActionContext3 cache;
	private final DropMenuBuilder owner;
}
