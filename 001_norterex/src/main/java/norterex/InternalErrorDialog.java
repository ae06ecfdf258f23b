/*
 * Base dialog for internal errors, offering an "Ignore (Dangerous)" close action and a "Just Exit"
 * action. The ignore action's enabled state also gates closing. While that action is disabled,
 * disposeShell returns without calling the base implementation.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

public abstract class InternalErrorDialog extends SimpleLayoutDialog {
	protected final CloseAction2 ignoreButton;
	protected final Action exitButton;

	protected InternalErrorDialog(int flags, @NotNull String debugName, boolean ignoreState, ShellScope scope) {
		super(65536 | flags, debugName, scope);
		if (debugName == null) {
			reportNullViolation(0);
		}

		this.setTitle("Internal Error");
		this.ignoreButton = new CloseAction2(this, "Ignore (Dangerous)", -1);
		// The caller decides through ignoreState whether ignoring is offered from the start.
		this.ignoreButton.setEnabled(ignoreState);
		this.exitButton = new ExitButton(this, "Just Exit");
	}

	@Override
	protected void disposeShell(int autoResult) {
		if (!this.ignoreButton.isEnabled()) {
			return;
		}

		super.disposeShell(autoResult);
	}

	public void disableIgnore() {
		// Debug builds return early, so the ignore action keeps whatever state it had.
		if (DebugFlags.isDebugBuild) {
			return;
		}

		this.ignoreButton.setEnabled(false);
	}

	protected Button createExitButton(ButtonPanel buttons) {
		return buttons.addButton(this.exitButton, ButtonKind.AFFIRMATION_DANGEROUS);
	}

	protected void exitApplication() {
		// The display is disposed before the shutdown hooks run ShutdownHooks.exit.
		DisplayManager.disposeDisplay();
		ShutdownHooks.exit();
	}

	/**
	 * Always reports parameter "1", whatever the index.
	 */
	private static void reportNullViolation(int index) {
		String msg = String.format("Argument %s for @NotNull parameter must not be null", "1");
		throw new IllegalArgumentException(msg);
	}
}
