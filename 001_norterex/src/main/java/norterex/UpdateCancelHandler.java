/*
 * Error-dialog callback whose resetCache ends the updater with exit code 21.
 */
package norterex;

class UpdateCancelHandler extends OptionHandler2 {
	UpdateCancelHandler(UpdateWindow window) {
	}

	@Override
	protected void resetCache() {
		System.exit(21);
	}
}
