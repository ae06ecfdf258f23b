/*
 * Step that CloneTask runs on the fresh clone; a thrown GitException fails the clone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PostCloneAction {
	void perform(@NotNull RepositoryClient client, @NotNull OutputListener processMonitor, @NotNull ProgressSink progressSink) throws GitException;
}
