/*
 * Single-method callback that runs an operation against a supplied non-null visitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Performer {
  void perform(@NotNull Visitor visitor);
}
