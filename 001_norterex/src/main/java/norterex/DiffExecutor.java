/*
 * Takes the finished two-sided diff result for one file diff and delivers it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DiffExecutor extends DisposalCondition {
    void submit(@NotNull FileDiff diff, @NotNull RevisionDiffResult result);
}
