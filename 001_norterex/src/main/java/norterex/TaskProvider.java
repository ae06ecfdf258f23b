/*
 * Supplies a RunnableHost, or null when none is available.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface TaskProvider {
  @Nullable RunnableHost getHandler();
}
