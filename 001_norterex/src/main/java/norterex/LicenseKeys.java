/*
 * Stateless static lookups for the settings key names, type labels, messages and marker used
 * around license files. LicenseInfo2.parse reads its fields through these keys.
 */
package norterex;

public final class LicenseKeys {
  public static String anybodyLabel() {
    return "Anybody";
  }

  public static String foundationLabel() {
    return "foundation";
  }

  /**
   * parse compares this label with the Type value ignoring case.
   */
  public static String professionalLabel() {
    return "professional";
  }

  public static String demoManualLabel() {
    return "demo-manual";
  }

  public static String hobbyLabel() {
    return "hobby";
  }

  public static String typeKey() {
    return "Type";
  }

  public static String kindKey() {
    return "Kind";
  }

  public static String usageKey() {
    return "Usage";
  }

  public static String subscriptionKey() {
    return "Subscription";
  }

  public static String subscriptionToKey() {
    return "SubscriptionTo";
  }

  public static String nameKey() {
    return "Name";
  }

  public static String addressKey() {
    return "Address";
  }

  public static String demoUntilKey() {
    return "DemoUntil";
  }

  public static String emailKey() {
    return "Email";
  }

  public static String freeUpdatesUntilKey() {
    return "FreeUpdatesUntil";
  }

  public static String validUntilKey() {
    return "ValidUntil";
  }

  public static String onPremiseUntilKey() {
    return "OnPremiseUntil";
  }

  public static String signedAtKey() {
    return "SignedAt";
  }

  public static String licenseCountKey() {
    return "LicenseCount";
  }

  public static String enterpriseKey() {
    return "Enterprise";
  }

  /**
   * parse reads MaxUsers only when LicenseCount is absent.
   */
  public static String maxUsersKey() {
    return "MaxUsers";
  }

  public static String supportUntilKey() {
    return "SupportUntil";
  }

  public static String licenseFileKey() {
    return "license";
  }

  /**
   * Appends a suffix to any key; for example, "license" becomes "license-expired".
   */
  public static String toExpiredKey(String key) {
    return key + "-expired";
  }

  public static String chooseFileMessage() {
    return "Please enter or choose a valid license file.";
  }

  public static String invalidFileMessage() {
    return "The specified file is invalid.";
  }

  public static String chooseFileHintMessage() {
    return "Please choose a valid license file. You should have received it as an email " +
        "attachment after purchase.";
  }

  public static String lifeLongUpdatesKey() {
    return "LifeLongUpdates";
  }

  public static String getMarker() {
    return "ev@l";
  }

  public static String purchaseIdKey() {
    return "PurchaseId";
  }
}
