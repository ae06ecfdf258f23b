/*
 * Shared user-visible strings for license registration. The menu label is ellipsized, while the
 * dialog title is plain.
 */
package norterex;

public class RegistrationTexts {

  public static String getRegisterLabel() {
    return UiStrings.ellipsize("Register");
  }

  public static String getRegisterHint() {
    return "Enter registration data.";
  }

  public static String getRegisterTitle() {
    return "Register";
  }

  public static String getPurchaseLabel(boolean isUpdate) {
    // isUpdate picks 'Purchase Update' over 'Purchase'.
    return isUpdate ? "Purchase Update" : "Purchase";
  }

  public static String getLicenseFileLabel() {
    return "License File";
  }
}
