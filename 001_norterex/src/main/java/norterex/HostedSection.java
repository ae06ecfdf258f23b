/*
 * Handle for one tab created by HostedBuilder, pairing the tab's DockPanel with its page so titles
 * go to the panel and getPage returns the page.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class HostedSection implements NavigationTab {
  final DockPanel inner;
  final Composite composite;

  HostedSection(HostedBuilder hostedBuilder, DockPanel dockPanel, Composite composite) {
    this.inner = dockPanel;
    this.composite = composite;
  }

  @Override
  public void setTitle(@NotNull String title) {
    this.inner.setTitle(title);
  }

  @Override
  public Composite getPage() {
    return this.composite;
  }

  @Override
  public void dispose() {
    // The panel is disposed first and refresh is then called on it.
    this.inner.dispose();
    this.inner.refresh();
  }
}
