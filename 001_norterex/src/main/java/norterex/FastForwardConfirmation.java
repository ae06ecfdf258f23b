/*
 * resetCache sets the owner's fastForwardAccepted flag and then reuses onCancel, so both paths
 * close the owner's dialog with code 2.
 */
package norterex;

class FastForwardConfirmation extends AbstractOptionListener {
	final MergeFastForwardAction action;

	FastForwardConfirmation(MergeFastForwardAction action) {
		this.action = action;
	}

	@Override
	protected void resetCache() {
		this.action.owner.fastForwardAccepted = true;
		this.onCancel();
	}

	@Override
	protected void onCancel() {
		this.action.owner.closeDialog(2);
	}
}
