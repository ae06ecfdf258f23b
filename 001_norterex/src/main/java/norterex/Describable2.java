/*
 * Supplies a non-null text description of the implementing object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Describable2 {
  @NotNull
  String getDescription();
}
