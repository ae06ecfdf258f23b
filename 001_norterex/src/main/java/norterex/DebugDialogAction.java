/*
 * Debug action, created with state off, that opens a test dialog whose button throws an exception;
 * the dialog's handler does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DebugDialogAction extends Action {
	@NotNull private final ShellScope owner;

	public DebugDialogAction(@NotNull ShellScope owner) {
		this.owner = owner;
		setState(ActionState.off);
	}
	@Override
	protected void execute() {
		new ThrowExceptionDialog(this, 2084, "debug", owner).
				show(new EmptyTask(this));
	}
}
