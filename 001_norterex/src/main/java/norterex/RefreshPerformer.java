/*
 * Executes a RefreshBody with the given progress and cancellation; its result is defined by the
 * implementation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefreshPerformer {
    public Object performRefresh(@NotNull RefreshBody body, @NotNull ProgressSink context, @NotNull Flag monitor) throws GitException;
}
