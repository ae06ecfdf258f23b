/*
 * Notification tied to one path that offers a Delete action; the action's id "delete" is matched
 * in handleAction, and any other id is ignored.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class StaleLockDeleteAction extends Notification2 {
  final Path path;

  StaleLockDeleteAction(MainFrameDisplayer displayer, String name, String summary, String explanation, Severity severity, Dispatcher dispatcher, boolean keepOpen, NotificationHandler notificationHandler, Path path) {
    super(name, summary, explanation, severity, dispatcher, keepOpen, notificationHandler);
    this.path = path;
  }

  @Override
  public void describe(@NotNull ValueSink textWriter, @NotNull ActionSink actionWriter) {
    textWriter.getLogger("This could indicate a problem with a crashed Git command recently.");
    textWriter.setIndex(2);
    // The id "delete" here must match the string compared in handleAction.
    textWriter.setPair("Delete", "delete");
  }

  @Override
  public void handleAction(@NotNull String actionId) {
    if (actionId.equals("delete")) {
      // Close once the stale file is gone, whether deleted now or already missing.
      if (PathUtils.deleteFile(this.path) || !Files.exists(this.path)) {
        this.close(false);
      }

    }
  }
}
