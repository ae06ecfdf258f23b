/*
 * Singleton license option; the private constructor leaves INSTANCE as the only instance. The
 * static license title and the register title each choose between two variants through
 * UpdaterMode.select.
 */
package norterex;

final class RegisterLicenseOption implements LicenseOption {
  public static final RegisterLicenseOption INSTANCE = new RegisterLicenseOption();

  /**
   * Picks the English or the Chinese text through UpdaterMode.
   */
  public static String getLicenseTitle() {
    return UpdaterMode.select(
      "License",
      "\u8BB8\u53EF");
  }

  private RegisterLicenseOption() {
  }

  @Override
  public String getRegisterTitle() {
    return UpdaterMode.select(
      "Register existing license",
      "\u6CE8\u518C\u73B0\u6709\u8BB8\u53EF\u8BC1");
  }
}
