/*
 * Minimal contract for a named reference: a full name and a shorter name, neither of them null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NamedRef2 {

  @NotNull
  String getName();

  @NotNull
  String getShortName();
}
