/*
 * Window listener that closes its held base-changes dialog once the observed window reports it has
 * closed.
 */
package norterex;

class BaseChangesRunner implements WindowListener {

	final CommonBaseDialogHolder changes;

	BaseChangesRunner(FileCompareManager compareManager, CommonBaseDialogHolder changes) {
		this.changes = changes;
	}

	@Override
	public void onClosed() {
		this.changes.closeDialog();
	}
}
