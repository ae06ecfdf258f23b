/*
 * Accepts jobs for running; submit returns nothing to the caller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TaskSubmitter {
  void submit(@NotNull Job task);
}
