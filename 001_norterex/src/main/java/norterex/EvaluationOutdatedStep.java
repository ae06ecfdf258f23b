/*
 * License wizard step whose not-outdated check compares the current time with the build's license
 * expiry for the evaluation-start event. Past that instant it shows a link dialog that offers a
 * download, and it reports failure by returning false. Otherwise it returns true. The constructor
 * hands the license title, the license URL derived from appPaths and the license option to
 * EvaluationCheckStep.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * License step that refuses to continue the evaluation of an outdated version.
 */
final class EvaluationOutdatedStep
  extends EvaluationCheckStep
{
  public EvaluationOutdatedStep(@NotNull String id,
                                @NotNull AppPaths appPaths,
                                @NotNull Wizard wizard,
                                @NotNull LicenseOption licenseOption) {
    super(RegisterLicenseOption.getLicenseTitle(), id, wizard, LicenseAction.getLicenseUrl(appPaths), licenseOption);
  }

  @Override
  protected boolean checkNotOutdated() {
    // Date.after is strict, so the check still passes at the exact expiry millisecond.
    if (new Date().after(NorteRexBuild.getInstance().getLicenseExpiry(LicenseEvent.evaluationStart))) {
      BrowserLinkDialog d = BrowserLinkDialog.createLinkDialog(
        "sgSetupEditionOutdatedVersion",
        getWizard().getTitle(),
        "Please evaluate the most recent version of " + GitUser.getAuthorEmail() + ".",
        "This version of " + GitUser.getAuthorEmail() + " is outdated. Please get the most recent version from [https://www.vendor.example www.vendor.example].",
        "Download New Version",
        NorteRexBuild.getInstance().getDescription(),
        false,
        ((Wizard)getWizard()).getScope());
      d.setActionHandlers(new DialogOptions(), StateStore.INSTANCE);
      d.show(OptionHandler.NO_OP);
      return false;
    }
    return true;
  }
}
