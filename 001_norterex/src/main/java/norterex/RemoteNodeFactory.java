/*
 * Drop action that checks out a commit given by its SHA-1 digest, wrapped in a DigestLabel, using
 * the owning builder's history provider, options and Git settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RemoteNodeFactory extends AbstractDropAction {

	/**
	 * Same wiring as LocalNodeFactory: cache0 goes to the superclass and cache provides the
	 * operation host at creation time.
	 */
	RemoteNodeFactory(DropMenuBuilder builder, String desc, String tip, RepoPaths postUpdate, ActionContext3 cache0, Sha1Digest place, ActionContext3 cache) {
		super(desc, tip, postUpdate, cache0);
		this.owner = builder;
		this.source = place;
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
			CheckoutRequest.of(new DigestLabel(this.source), null, false, false),
				owner.options.getHistoryProvider(),
			cache.getOperationHost(),
			owner.options,
			owner.options.getGitSettings(),
			shell);
	}

	private final Sha1Digest source;
	private final ActionContext3 cache;
	private final DropMenuBuilder owner;
}
