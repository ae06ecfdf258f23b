/*
 * Callback for a commit action, receiving its context, an optional commit id, a submitter and an
 * executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitActionListener {
   void onCommitAction(@NotNull TaskContext context, @Nullable Sha1Digest commitId, @NotNull TaskSubmitter submitter, @NotNull EdtExecutor executor);
}
