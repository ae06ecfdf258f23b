/*
 * Dialog that shows the details of one signed license. It builds its main area by looking up the
 * license's info in the setup's activation license-file registry and handing the result to
 * LicenseInfoUi.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ConfigPanel extends DialogBase {
  final SignedLicense settings;
  final LicenseSetup parent;

  ConfigPanel(LicenseSetup setup, int buttons, String title, ShellScope context, SignedLicense settings) {
    super(buttons, title, context);
    this.settings = settings;
    this.parent = setup;
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    return LicenseInfoUi.createInfoPanel(this.parent.activation.licenseFiles.lookup(this.settings.getInfo()), null, parent);
  }
}
