/*
 * Contract for turning an action event into a non-null name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionNamer {

  @NotNull
  public String nameOf( @NotNull ActionEvent action );

}
