/*
 * Callback that receives one commit per call and may fail with GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitHandler {

  boolean handleCommit(@NotNull Commit2 commit) throws GitException;
}
