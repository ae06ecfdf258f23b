/*
 * Holds a panel's actions and connects them to a shared PanelRegistry and ActionVisitor taken from
 * a ManagerProvider. Actions are bound with the panel's decorator, and refresh passes each bound
 * action to the visitor. Attaching registers the panel, which refreshes it right away; detaching
 * unregisters it.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class ManagedPanel
{
  /**
   * getActionRegistry and getContainer return this same instance, one as the interface type and
   * one as the implementation.
   */
  private final ActionRegistryImpl registry = new ActionRegistryImpl();
  protected final ActionDecorator decorator;
  private final ActionVisitor visitor;
  private final PanelRegistry panelRegistry;
  
  public ManagedPanel(@NotNull ActionDecorator decorator, @NotNull ManagerProvider provider)
  {
    this.decorator = decorator;
    this.panelRegistry = provider.getManager();
    this.visitor = provider.getDispatcher();
  }
  
  @NotNull
  public final ActionRegistry getActionRegistry()
  {
    return this.registry;
  }
  
  public ActionRegistryImpl getContainer()
  {
    return this.registry;
  }
  
  public ActionDecorator getActionDecorator()
  {
    return this.decorator;
  }
  
  public final void attach()
  {
    // Registration calls refresh, so bound actions are visited as soon as the panel is attached.
    // Attaching twice fails the registry's assertion.
    this.panelRegistry.register(this);
  }
  
  public final void detach()
  {
    this.panelRegistry.unregister(this);
  }
  
  public void bind(@NotNull ActionEvent id, @NotNull Action action)
  {
    this.registry.register(id, action, this.decorator);
  }
  
  /**
   * Passes every action in the registry to the visitor, in the order the registry returns them.
   */
  public void refresh()
  {
    for (Action action : (Collection<Action>)this.registry.getActions()) {
      this.visitor.visit(action);
    }
  }
}
