/*
 * Action that closes its dialog with a fixed option code when executed.
 */
package norterex;

public class CloseAction2 extends Action {
	private final int option;
	final BaseDialog dialog;

	public CloseAction2(BaseDialog dialog, String name, int option) {
		this.dialog = dialog;
		setText(name);
		this.option = option;
	}

	@Override
	protected void execute() {
		dialog.close(option);
	}
}
