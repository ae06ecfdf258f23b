package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs a path with an optional property value.
 */
public class PathState {

  private final String path;
  private final PropertyValue state;

  public PathState(@NotNull String path, @Nullable PropertyValue state) {
    this.path = path;
    this.state = state;
  }

  @Override
  public boolean equals(Object other) {
    // Requires the exact same class, so a subclass instance never equals a PathState.
    if (other == null || other.getClass() != getClass()) {
      return false;
    } else {
      PathState o = (PathState) other;
      return Objects.equals(path, o.path)
        && Objects.equals(state, o.state);
    }
  }

  @Override
  public int hashCode() {
    // The path alone is hashed when the state is null, matching equals, which treats a null state
    // as a value of its own.
    if (state != null) {
      return path.hashCode() ^ state.hashCode();
    } else {
      return path.hashCode();
    }
  }

  @Override
  public String toString() {
    return describe();
  }

  public String getPath() {
    return path;
  }

  @Nullable
  public PropertyValue getState() {
    return state;
  }

  /**
   * Renders the path, prefixed with "-" when unset, "!" when there is no state,
   * or followed by "=" and the state otherwise.
   */
  private String describe() {
    // SET_VALUE and UNSET_VALUE are compared by identity. For example, path "a" with no state
    // renders as "!a".
    if (state == PropertyValue.SET_VALUE) {
      return path;
    } else if (state == PropertyValue.UNSET_VALUE) {
      return "-" + path;
    } else {
      if (state == null) {
        return "!" + path;
      } else {
        return path + "=" + state;
      }
    }

  }
}
