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

  /**
   * Forwards the dismissal first, then records it under the owner lock that unschedule also holds.
   */
  @Override
  public void onDismiss(@NotNull Notification2 notification)
  {
    this.owner.listener.onDismiss(notification);

    synchronized (this.owner) {
      this.owner.taskMap.put(this.path, notification);
    }
  }

  @Override
  public void onShow(@NotNull Notification2 notification, int index)
  {
    this.owner.listener.onShow(notification, index);
  }
}
