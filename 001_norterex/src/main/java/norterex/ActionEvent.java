package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Identifier of a menu or toolbar action. There is one instance per id, so an event created again
 * from a stored name is the same object and finds the same binding and registry entry.
 */
public final class ActionEvent {

  private static final Map instances = new ConcurrentHashMap();

  @NotNull
  public static ActionEvent of(@NotNull String id) {
    // computeIfAbsent on the ConcurrentHashMap creates at most one instance per id, even under
    // concurrent calls, so events compare correctly by identity; instances are never removed.
    return (ActionEvent)instances.computeIfAbsent(id, key -> new ActionEvent((String)key));
  }

  private final String id;

  private ActionEvent(@NotNull String id) {
    this.id = id;
  }

  @NotNull
  public String getId() {
    return id;
  }

  @Override
  public String toString() {
    return id;
  }
}
