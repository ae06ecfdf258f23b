/*
 * Keeps a command-processing flag, set on the SWT thread, whose changes are announced through
 * fireChanged.
 */
package norterex;

public abstract class CommandAwareComponent extends ListModelBase implements CommandProcessingAware {
	private boolean processing;

	protected CommandAwareComponent() {
	}

	@Override
	public final boolean isProcessingCommand() {
		return processing;
	}

	public final void setProcessing(boolean value) {
		DisplayManager.checkSwtThread();
		// Unchanged values return early, so listeners fire only on a real change.
		if (processing == value)
			return;

		processing = value;
		fireChanged();
	}
}
