/*
 * Dialog result handler that, when resetCache fires, asks the setup's activation to resolve the
 * stored license's status with the flag set to false.
 */
package norterex;

class ResolveLicenseTask extends OptionHandler2 {
  final SignedLicense settings;
  final LicenseSetup parent;

  ResolveLicenseTask(LicenseSetup setup, SignedLicense settings) {
    this.parent = setup;
    this.settings = settings;
  }

  @Override
  protected void resetCache() {
    this.parent.activation.resolveLicenseStatus(this.settings, false);
  }
}
