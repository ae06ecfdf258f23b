package norterex;

/**
 * Continues closing the Ignore dialog once the discard is confirmed.
 */
class DiscardChangesAction3 extends OptionHandler2 {
	final IgnoreDialog dialog;

	DiscardChangesAction3(IgnoreDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void resetCache() {
		this.dialog.superHasChildShells();
	}
}
