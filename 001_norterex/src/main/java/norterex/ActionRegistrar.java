/*
 * Contract that records an action event under a name and returns a builder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionRegistrar {

  @NotNull
  public ActionBuilder register( @NotNull ActionEvent action, @NotNull String name );

}
