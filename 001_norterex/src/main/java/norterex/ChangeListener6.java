package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeListener6
{
  /**
   * Listener that ignores every notification, for callers that need no change tracking.
   */
  ChangeListener6 NOOP = new ChangeListener6()
  {
    @Override
    public void notifyChanged( @NotNull TaskContext context, @NotNull ChangeType change, boolean canRevert )
    {
    }
  };

  void notifyChanged( @NotNull TaskContext context, @NotNull ChangeType change, boolean canRevert );
}
