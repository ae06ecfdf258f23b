/*
 * Wraps a callback handed to DelegatingAuthHolder.load. On enable it rebinds the owner to its
 * delegate when the owner reports locked, then forwards the event. Disable is forwarded unchanged.
 */
package norterex;

class AuthRebindCallback extends BooleanDispatcher {
	final BooleanDispatcher delegateCallback;
	final DelegatingAuthHolder owner;

	AuthRebindCallback(DelegatingAuthHolder owner, BooleanDispatcher callback) {
		this.owner = owner;
		this.delegateCallback = callback;
		super();
	}

	@Override
	public void onEnabled() {
		if (this.owner.isLocked()) {
			this.owner.bind(this.owner.delegate);
		}

		this.delegateCallback.onEnabled();
	}

	@Override
	public void onDisabled() {
		this.delegateCallback.onDisabled();
	}
}
