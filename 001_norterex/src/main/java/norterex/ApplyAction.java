package norterex;

/**
 * Button action that hands the panel's registration listener to the registrar for the proxy settings.
 */
class ApplyAction extends Action {
  final LicenseFileRegistrar registrar;
  final ExpiredLicensePanel panel;

  ApplyAction(ExpiredLicensePanel licensePanel, String label, LicenseFileRegistrar registrar) {
    super(label);
    this.panel = licensePanel;
    this.registrar = registrar;
  }

  @Override
  protected void execute() {
    // The listener is read from the panel on each run, not at construction.
    this.registrar.applyProxy(this.panel.listener());
  }
}
