package norterex;

/**
 * Dialog callback that re-resolves the license status for the given settings.
 */
class ResolveLicenseTask extends OptionHandler2 {
  final LicenseData2 settings;
  final LicenseSetup parent;

  ResolveLicenseTask(LicenseSetup setup, LicenseData2 settings) {
    this.parent = setup;
    this.settings = settings;
  }

  @Override
  protected void resetCache() {
    this.parent.activation.resolveLicenseStatus(this.settings, false);
  }
}
