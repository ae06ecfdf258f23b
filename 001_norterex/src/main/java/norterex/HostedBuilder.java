/*
 * ControlBuilder whose pages are tabs of one BorderedTabFolder. createPage makes a panel inside
 * the folder with a DPI-scaled margin, and addPage adds that panel as a tab and returns it.
 * addNamedPage and attachPage also add a tab, but wrap the tab's DockPanel and page in a
 * HostedSection so the caller can retitle or dispose it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class HostedBuilder extends ControlBuilder {
  private final BorderedTabFolder host;

  HostedBuilder(@NotNull Composite parent) {
    host = new BorderedTabFolder(parent);
  }

  @NotNull
  @Override
  public Control getControl() {
    BorderedTabFolder host = this.host;
    return host;
  }

  @NotNull
  @Override
  public Composite addPage(String title) {
    Composite result = createPage();
    host.addTab(title, result);
    return result;
  }

  @Override
  public NavigationTab attachPage(Composite parent) {
    return createSectionIn("", parent);
  }

  @NotNull
  @Override
  public NavigationTab addNamedPage(@NotNull String title) {
    return createSectionIn(title, createPage());
  }

  @NotNull
  @Override
  public Composite createPage() {
    Composite composite = WidgetFactory.createPanel(host);
    // The margin is 6 pixels times the composite's DPI factor.
    composite.setLayout(new MarginLayout(6 * WidgetUtils.getDpiFactorOf(composite)));

    return composite;
  }

  @Override
  public int getSelectedIndex() {
    return host.getSelectedIndex();
  }

  @Override
  public void addChangeListener(ChangeListener2 listener) {
    // The folder's tab argument is dropped; listeners receive this builder instead.
    host.addChangeListener(tab -> listener.notifyChanged(this));
  }

  @NotNull
  private NavigationTab createSectionIn(String title, Composite composite) {
    DockPanel dockPanel = host.addTab(title, composite);
    return new HostedSection(this, dockPanel, composite);
  }
}
