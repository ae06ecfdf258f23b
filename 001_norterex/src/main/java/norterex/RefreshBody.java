/*
 * A refresh step that receives the progress sink and cancellation flag it should use.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefreshBody {
    public void run(@NotNull ProgressSink context, @NotNull Flag monitor) throws GitException;
}
