/*
 * Dialog action that disables itself first and then asks its owning InternalErrorDialog to exit
 * the application.
 */
package norterex;

class ExitButton extends Action {
	final InternalErrorDialog dialog;

	ExitButton(InternalErrorDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}

	@Override
	protected void execute() {
		this.setEnabled(false);
		dialog.exitApplication();
	}
}
