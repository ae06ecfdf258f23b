package norterex;

/**
 * Button action that hands the panel's current license to the registrar.
 */
class ExpiredLicenseAction extends Action {
  final LicenseFileRegistrar registrar;
  final ExpiredLicensePanel panel;

  ExpiredLicenseAction(ExpiredLicensePanel licensePanel, String label, LicenseFileRegistrar registrar) {
    super(label);
    this.panel = licensePanel;
    this.registrar = registrar;
  }

  @Override
  protected void execute() {
    this.registrar.register(this.panel.getLicense());
  }
}
