/*
 * Callback told of a repository change, its ChangeType and whether the change can be reverted.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryChangeListener
{
  /**
   * Shared listener that ignores every notification.
   */
  RepositoryChangeListener NOOP = new RepositoryChangeListener()
  {
    @Override
    public void notifyChanged( @NotNull TaskContext context, @NotNull ChangeType change, boolean canRevert )
    {
    }
  };

  void notifyChanged( @NotNull TaskContext context, @NotNull ChangeType change, boolean canRevert );
}
