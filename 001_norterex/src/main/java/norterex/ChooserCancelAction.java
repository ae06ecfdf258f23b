/*
 * Its resetCache override closes the held StashDiscardAction's dialog, passing 4.
 */
package norterex;

class ChooserCancelAction extends OptionHandler2 {
	final StashDiscardAction action;

	ChooserCancelAction(StashDiscardAction action) {
		this.action = action;
	}

	@Override
	protected void resetCache() {
		this.action.dialog.close(4);
	}
}
