/*
 * Declares one handler taking a task context, a commit selection, a task submitter and an EDT
 * executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LogWindowOpener {
   void handle(@NotNull TaskContext side, @NotNull CommitSelection4 selection, @NotNull TaskSubmitter submitter, @NotNull EdtExecutor executor);
}
