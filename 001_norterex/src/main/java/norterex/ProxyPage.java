/*
 * A settings page that shows a label built from the host, the default font and the port, above a
 * ProxyPanel tied to the given ProxySettings. createControl creates the panel widgets first and
 * only then loads the settings into them. initialize passes the mnemonic assigner to the panel.
 * saveSettings writes the panel back into the same settings object, and execute hands tasks to the
 * panel's checkAndRun.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** The actual content of the proxy page.
  */
public final class ProxyPage
implements PageContent
{
  private final ProxySettings settings;
  private final String host;
  private final int port;
  private final @NotNull ShellScope context;
  private final ProxyPanel hostField;

  public ProxyPage(
    ProxySettings settings,
    String title,
    String host,
    int port,
    @NotNull ShellScope context
  ) {
    this.settings = settings;
    this.host = host;
    this.port = port;
    this.context = context;
    this.hostField = new ProxyPanel(title, false);
  }

  @Override public String getPageName() {
    return "Proxy";
  }

  @NotNull @Override public Control createControl(@NotNull Composite parent) {
    Composite result = WidgetFactory.createPanel(parent);
    Control panel = this.hostField.createContents(result);

    this.hostField.load(this.settings, this.context);

    // The label fills the first row, and nextRow puts the proxy panel on the row below it.
    LayoutBuilder builder = LayoutBuilder.create(result);
    builder.add(ControlFactory.createLabel(this.host, DisplayManager.getDispatcher().getDefaultFont(), this.port, result));
    builder.nextRow();
    builder.add(panel);
    return result;
  }

  @Override public void initialize(@NotNull MnemonicAssigner dispatcher) {
    this.hostField.applyStyle(dispatcher);
  }

  /**
   * Throws FormValidationException when the panel content does not pass validation.
   */
  public void saveSettings() throws FormValidationException {
    this.hostField.save(this.settings);
  }

  public void execute(Runnable task) {
    this.hostField.checkAndRun(task);
  }
}
