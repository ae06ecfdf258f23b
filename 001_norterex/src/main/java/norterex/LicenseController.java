/*
 * Adapts the expired-license panel to a LicensePage. It installs the chosen license through the
 * activation manager, shows failures as the panel message, and drives the page's buttons and
 * completion. Whenever the panel's controls are enabled or disabled, the page's buttons follow.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class LicenseController extends ExpiredLicensePanel {
  final ActivationManager request;
  final LicensePage page;

  LicenseController(LicensePage licensePage, Path targetFile, LicenseFileRegistrar smlLicenseUpdater, RegistrationLinks onlineHelpSource, LicenseProvider installer, boolean licensesDrmFile, ShellScope owner, ActivationManager context) {
    super(targetFile, smlLicenseUpdater, onlineHelpSource, installer, licensesDrmFile, owner);
    this.page = licensePage;
    this.request = context;
  }

  @Override
  protected void applyLicense(@NotNull SignedLicense settings, boolean applyLicenseChange) {
    try {
      this.request.installLicense(settings);
    } catch (LicenseException2 e) {
      // On failure the exception details become the message and registration is not finished, so
      // the page stays open for another try.
      this.setMessage(e.details);
      return;
    }

    if (applyLicenseChange) {
      // With the change flag set, finishing is queued through DisplayManager.asyncExec with the
      // page passed along instead of running inline.
      DisplayManager.asyncExec(() -> {
        this.page.finishRegistration();
      }, this.page);
    } else {
      this.page.finishRegistration();
    }

  }

  @Override
  protected boolean isCancelled() {
    // A disposed page counts as cancellation.
    return this.page.isDisposed();
  }

  @Override
  public void setControlsEnabled(boolean working) {
    super.setControlsEnabled(working);
    // Enabling re-runs the page's isRegistryValid check instead of enabling buttons directly.
    // Disabling clears the message and disables the page's buttons.
    if (working) {
      this.page.isRegistryValid();
    } else {
      this.page.setButtonEnabled(null, false);
    }

  }
}
