/*
 * Passes notifications on to the scheduler's listener and records each published one in the
 * scheduler's task map under this root path. RootScheduler later closes them when that root is
 * unscheduled.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class RootScheduleListener
  implements NotificationHandler
{
  final Path path;
  final RootScheduler owner;

  RootScheduleListener(RootScheduler owner, Path path)
  {
    this.owner = owner;
    this.path = path;
  }

  @Override
  public void publish(@NotNull Notification2 notification)
  {
    this.owner.listener.publish(notification);

    // The map write locks the scheduler itself, the same lock held by RootScheduler's unschedule
    // methods.
    synchronized (this.owner) {
      this.owner.taskMap.put(this.path, notification);
    }
  }

  @Override
  public void snooze(@NotNull Notification2 notification, int index)
  {
    this.owner.listener.snooze(notification, index);
  }
}
