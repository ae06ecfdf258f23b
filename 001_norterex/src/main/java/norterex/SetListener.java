/*
 * Receives the full set of event types affected by one publish.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface SetListener {
  void event(@NotNull Set<String> eventTypes);
}
