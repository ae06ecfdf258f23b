package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifier of a menu or toolbar action. Two events with the same id are equal, so an event
 * created again from a stored name finds the same binding and registry entry.
 */
public final class ActionEvent {

  @NotNull
  public static ActionEvent of(@NotNull String id) {
    return new ActionEvent(id);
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
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ActionEvent)) {
      return false;
    }
    return id.equals(((ActionEvent)obj).id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return id;
  }
}
