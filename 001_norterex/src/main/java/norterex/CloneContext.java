/*
 * Host for clone operations that adds a path refresh callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CloneContext extends OperationHost, EditorHost {

	@NotNull PathRefreshCallback getRefreshCallback();

	@NotNull
	@Override
	AppPaths getUiContext();
}
