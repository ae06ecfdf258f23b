/*
 * Test dialog with a single "Throw Exception" button whose listener throws an unchecked exception
 * on each click. The constructor also sets the state of the action that opened it to off.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ThrowExceptionDialog extends BaseDialog {
	final DebugDialogAction outer;

	ThrowExceptionDialog(DebugDialogAction action, int shellStyle, String idInCamelCase, ShellScope scope) {
		super(shellStyle, idInCamelCase, scope);
		outer = action;
		setTitle("Test Dialog");
		outer.setState(ActionState.off);
	}
	@Override
	protected void buildContent(@NotNull Shell ds) {
		var button = new Button(ds, SWT.NONE);
		button.setText("Throw Exception");
		button.addSelectionListener(new ThrowExceptionListener(this));
	}
}
