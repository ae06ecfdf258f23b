package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts and link keys of the license registration panel.
 */
final class LicenseLinks {

  private LicenseLinks() {
  }

  /**
   * The query of the purchase link, telling where it was clicked: in the program's register dialog
   * or in the setup, and whether a license is to be renewed.
   */
  @NotNull
  static String linkKey(boolean hasLicense, boolean fromApplication) {
    // For example, from the register dialog without a license this gives registerDialogPurchase,
    // and from the setup with a license setupRenew.
    return (fromApplication ? "registerDialog" : "setup") + (hasLicense ? "Renew" : "Purchase");
  }

  @NotNull
  static String statusText() {
    return "Please select the license file you have received by email, or enter the URL of your on-premise license server.";
  }

  @NotNull
  static String fileLabel() {
    return RegistrationTexts.getLicenseFileLabel();
  }
}
