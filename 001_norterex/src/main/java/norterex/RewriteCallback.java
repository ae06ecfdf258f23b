/*
 * Receives the result of each HistoryCommand run, null when nothing was rewritten, and supplies
 * the command id used in its warnings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RewriteCallback {
   String getCommandId();

   void onRewritten(@NotNull RepoPaths repository, @Nullable Sha1Digest rewritten);
}
