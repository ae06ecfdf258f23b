/*
 * Once resetCache is invoked, runs the ignore dialog's base hasChildShells step and skips its
 * confirmation.
 */
package norterex;

class IgnoreDialogCloseHandler extends OptionHandler2 {
	final IgnoreDialog dialog;

	IgnoreDialogCloseHandler(IgnoreDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void resetCache() {
		this.dialog.superHasChildShells();
	}
}
