/*
 * Dialog page that shows a proxy panel filled from the given settings and, when its base handling
 * runs, first saves the panel back into those settings.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ProxyConfigPage extends DialogBase {
  private final ProxySettings settings;
  private final ProxyPanel proxyPanel;

  public ProxyConfigPage(String appName, @NotNull ProxySettings settings, @NotNull ShellScope scope) {
    super(2160, "qProxyConfigure", scope);

    this.settings = settings;
    proxyPanel = new ProxyPanel(appName, true);

    setTitle(UiStrings.configureProxyTitle());
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite composite) {
    Control control = proxyPanel.createContents(composite);

    // Loading waits until the panel's contents exist in the composite.
    proxyPanel.load(settings, getScope());

    return control;
  }

  @Override
  protected void hasChildShells() {
    try {
      proxyPanel.save(settings);
    } catch (FormValidationException e) {
      // On invalid input the errors are shown and the base handling is skipped.
      ValidationErrors.show(e, getScope());
      return;
    }
    // The base handling is reached only after a successful save, and only through checkAndRun.
    proxyPanel.checkAndRun((Runnable)super::hasChildShells);
  }
}
