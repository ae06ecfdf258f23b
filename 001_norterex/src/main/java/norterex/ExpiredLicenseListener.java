package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the progress and outcome of a registration in the expired-license panel: the controls are
 * disabled while the registrar works and enabled again with the outcome; a new license is handed to
 * the panel to apply.
 */
class ExpiredLicenseListener implements RegistrationListener {
  final ExpiredLicensePanel panel;

  ExpiredLicenseListener(ExpiredLicensePanel panel) {
    this.panel = panel;
  }

  @Override
  public void onProxySettings(ProxySettings proxySettings) {
    // NO_OP: nothing is done with the outcome of the proxy page here.
    new ProxyConfigPage(AppInfo.getName(), proxySettings, panel.shellScope).show(OptionHandler.NO_OP);
  }

  @Override
  public void showStatus(String message) {
    // false keeps the controls disabled while the registrar is still working.
    panel.setStatus(false, message);
  }

  @Override
  public void showServer(String server) {
    panel.setStatus(false, UiStrings.ellipsizeSpaced("Checking " + server + " for a renewed subscription license"));
  }

  @Override
  public void showMessage(@Nullable String analyticsKey, String title, String message, int messageType) {
    // Every message ends the run, so the controls are enabled again and the status is cleared.
    panel.setStatus(true, "");
    // Type 1 is a failure to reach or use the license server, which may need other proxy settings.
    if (messageType == 1) {
      // The apply button is shown only for type 1, the server failures.
      panel.showApplyButton();
      MessageDialog2.error(analyticsKey, RegistrationTexts.getRegisterTitle(), title, message, false, panel.shellScope).show(OptionHandler.NO_OP);
    } else {
      MessageDialog2.info(analyticsKey, RegistrationTexts.getRegisterTitle(), title, message, false, panel.shellScope).show(OptionHandler.NO_OP);
    }
  }

  @Override
  public void onNonCommercial() {
    panel.setStatus(true, "This non-commercial license file is not valid for this version of " + AppInfo.getName() + ".");
  }

  @Override
  public void onBlacklisted() {
    panel.setStatus(true, "This license file is not valid.");
  }

  @Override
  public void onError() {
    panel.setStatus(true, "This file is no valid license file.");
  }

  @Override
  public void onNewLicense(@NotNull SignedLicense newLicense) {
    // Only the server check of the current license reports a new one.
    panel.setStatus(true, "");
    // true marks a license reported by the server check; onValidLicense passes false for a license
    // file.
    panel.applyLicense(newLicense, true);
  }

  @Override
  public void onValidLicense(@NotNull SignedLicense newLicense) {
    panel.setStatus(true, "");
    panel.applyLicense(newLicense, false);
  }

  @Override
  public void onExpired() {
    panel.setStatus(true, "This license file has expired.");
  }

  @Override
  public void onUpdateRequired(@Nullable String licenseText) {
    // The license text is given only for licenses that an update license can extend.
    panel.setStatus(true, licenseText != null
        ? "This license file is not valid for this version of " + AppInfo.getName() + ". Please purchase an update license."
        : "This subscription license file is not valid for this version of " + AppInfo.getName() + ".");
  }
}
