/*
 * Declares scheduling and unscheduling of Runnable tasks, optionally with a path and TaskState.
 */
package norterex;

import java.nio.file.Path;

public interface BackgroundRunner {
   void schedule(Path anchorPath, Runnable task, TaskState state);

   void schedule(Runnable task);

   void unschedule(Runnable task);
}
