/*
 * Tracks the attached panels in a set. Registering a panel refreshes it, refreshAll refreshes
 * every registered panel, and assertions reject registering a panel twice or removing one that is
 * absent.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PanelRegistry
{
  private final Set panels = new HashSet();
  
  public void register(@NotNull ManagedPanel panel)
  {
    Assertions.assertTrue(!this.panels.contains(panel));
    this.panels.add(panel);
    // Refreshing right after adding means a new panel never waits for the next refreshAll.
    panel.refresh();
  }
  
  public void unregister(@NotNull ManagedPanel panel)
  {
    Assertions.assertTrue(this.panels.contains(panel));
    this.panels.remove(panel);
  }
  
  public void refreshAll()
  {
    // HashSet order is unspecified, so panels must not depend on being refreshed in a given order.
    for (ManagedPanel panel : (Set<ManagedPanel>)this.panels) {
      panel.refresh();
    }
  }
}
