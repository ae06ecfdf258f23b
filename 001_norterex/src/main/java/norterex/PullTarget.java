/*
 * Pull candidate for one repository: all remotes found for it plus an optional preselected remote,
 * which is null when the target is built from the list alone.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullTarget
{
  final List remotes;
  private final RemoteRefs selectedRemote;

  PullTarget(@NotNull List remotes)
  {
    this.remotes = remotes;
    this.selectedRemote = null;
  }

  PullTarget(@Nullable RemoteRefs selectedRemote, @NotNull List remotes)
  {
    this.selectedRemote = selectedRemote;
    this.remotes = remotes;
  }

  @Nullable
  public RemoteRefs getSelectedRemote()
  {
    return this.selectedRemote;
  }

}
