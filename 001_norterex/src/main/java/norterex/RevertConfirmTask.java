/*
 * Confirmation callback that turns off further revert confirmation for its view and then runs the
 * pending revert.
 */
package norterex;

class RevertConfirmTask extends OptionHandler2 {
	final Runnable callback;
	final AbstractChangesView owner;

	RevertConfirmTask(AbstractChangesView owner, Runnable runnable) {
		super();
		this.owner = owner;
		this.callback = runnable;
	}

	@Override
	protected void resetCache() {
		this.owner.confirmRevert = false;
		this.callback.run();
	}
}
