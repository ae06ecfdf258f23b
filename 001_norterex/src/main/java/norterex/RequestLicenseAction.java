/*
 * Opens a RequestLicenseDialog with the register dialog's connector, executor and parent scope,
 * and ignores its result.
 */
package norterex;

class RequestLicenseAction extends Action
{
	RequestLicenseAction(RegisterDialog registerDialog, String text) {
		super(text);
		this.dialog = registerDialog;
	}

	@Override
	protected void execute() {
		RequestLicenseDialog dialog1 = new RequestLicenseDialog(this.dialog.connector, this.dialog.executor, this.dialog.getParentSource());
		dialog1.show(OptionHandler.NO_OP);
	}

	final RegisterDialog dialog;
}
