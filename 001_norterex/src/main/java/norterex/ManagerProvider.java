/*
 * Supplies the panel registry and action visitor that each ManagedPanel takes in its constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface ManagerProvider
{
  @NotNull
  public abstract PanelRegistry getManager();
  
  @NotNull
  public abstract ActionVisitor getDispatcher();
}
