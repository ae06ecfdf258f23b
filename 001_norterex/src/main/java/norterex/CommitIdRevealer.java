/*
 * Callback that takes a parsed commit digest to reveal; CommitLinkHandler calls it through
 * DisplayManager.syncExec.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface CommitIdRevealer
{
  public abstract void reveal(@NotNull Sha1Digest id);
}
