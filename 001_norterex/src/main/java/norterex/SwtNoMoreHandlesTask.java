package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Debug action, off by default, that throws the SWT error for running out of native handles.
 */
public class SwtNoMoreHandlesTask extends Action {
	@NotNull
	private final ShellScope context;

	public SwtNoMoreHandlesTask(@NotNull ShellScope context) {
		this.context = context;
		// Off by default, so the action must be switched on before it can throw.
		setState(ActionState.off);
	}

	@Override
	protected void execute() {
		Log.getLogger("norterex.debug").info("Throwing SWTError(NO_HANDLES) for " + context);
		// SWT.error throws an SWTError with this code, so execute never returns normally.
		SWT.error(SWT.ERROR_NO_HANDLES);
	}
}
