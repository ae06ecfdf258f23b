/*
 * Gives access to a shell scope, a client context chosen by a flag, and app paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface OperationHost {
	@NotNull
	ShellScope getProgressMonitor();

	@NotNull
	ClientContext getClientEnvironment(boolean p);

	@NotNull
	AppPaths getUiContext();
}
