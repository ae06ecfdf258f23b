/*
 * Contract for enriching an action from its event and returning the result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionDecorator {

  @NotNull
  public Action decorate( @NotNull Action action, @NotNull ActionEvent event );

}
