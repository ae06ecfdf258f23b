/*
 * Immutable value describing one repository change: the repository path, the kind of change, and
 * whether a refresh has already completed for it. All three are fixed at construction and only
 * read back through the getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ChangeEvent
{
  private final FsPath repository;
  private final ChangeType change;
  private final boolean refreshed;

  public ChangeEvent( @NotNull FsPath repository, @NotNull ChangeType change, boolean refreshed )
  {
    this.repository = repository;
    this.change = change;
    this.refreshed = refreshed;
  }

  @NotNull
  public FsPath getRepository()
  {
    FsPath fsPath = this.repository;
    return fsPath;
  }

  @NotNull
  public ChangeType getChange()
  {
    ChangeType change = this.change;
    return change;
  }

  public boolean isRefreshed()
  {
    boolean refreshedComplete = this.refreshed;
    return refreshedComplete;
  }
}
