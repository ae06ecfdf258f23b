/*
 * Immutable license record built two ways: createEvaluation fills an evaluation with only its
 * dates, and parse reads a Settings2 object. parse reads the date fields and rejects settings with
 * no dates or signing instant and no expected type, or with an incomplete subscription. It then
 * derives the type, id, emails and counts, and keeps the raw settings for later lookups. Accessors
 * return the stored fields, while a few predicates derive flags from kind, address, dates and raw
 * properties.
 */
package norterex;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * License data read from the settings of a license file.
 */
public final class LicenseInfo2 implements HasLicenseType {
  @NotNull
  private final LicenseType type;
  private final String kind;
  private final String usage;
  private final String name;
  private final String address;
  private final List emails;
  private final Date freeUpdatesUntil;
  private final Date demoUntil;
  private final Date validUntil;
  private final Date onPremiseUntil;
  private final Date supportUntil;
  private final Date subscriptionTo;
  private final Date signedAt;
  private final boolean enterprise;
  private final int licenseCount;
  private final int purchaseId;
  private final Settings2 properties;
  private final String licenseId;

  /**
   * Argument order matters. evaluationUntil fills validUntil and demoUntil fills its own later
   * slot. Count is 1, purchase id 0, address and id are empty, and the settings object is new.
   */
  static LicenseInfo2 createEvaluation(@NotNull Date demoUntil, @NotNull Date evaluationUntil) {
    return new LicenseInfo2(
        LicenseType.evaluation,
        null,
        null,
        null, "",
        List.of(),
        null,
        evaluationUntil,
        null,
        demoUntil,
        null,
        null,
        null,
        1, 0,
        false,
        "",
        new Settings2());
  }

  static LicenseInfo2 parse(Settings2 settings, @Nullable LicenseType expectedType)
      throws ConfigException {
    // parse may not be asked for professional, which is only ever inferred from the settings
    // below.
    Assertions.assertTrue(expectedType != LicenseType.professional);

    Date freeUpdatesUntil = settings.getDate(LicenseKeys.freeUpdatesUntilKey(), true);
    Date demoUntil = settings.getDate(LicenseKeys.demoUntilKey(), true);
    Date validUntil = settings.getDate(LicenseKeys.validUntilKey(), true);
    Date onPremiseUntil = settings.getDate(LicenseKeys.onPremiseUntilKey(), true);
    Date signedAt = settings.getInstant(LicenseKeys.signedAtKey());
    String subscription = settings.getString(LicenseKeys.subscriptionKey());

    // With no expected type, at least one of the three dates or the signing instant must be
    // present.
    if (freeUpdatesUntil == null && demoUntil == null && validUntil == null && signedAt == null &&
        expectedType == null) {
      throw new ConfigException();
    }

    // A Subscription value requires both the free-updates and valid-until dates.
    if (subscription != null && (freeUpdatesUntil == null || validUntil == null)) {
      throw new ConfigException();
    }

    String typeString = settings.getString(LicenseKeys.typeKey());
    LicenseType type;
    // An expected type always wins. Otherwise && binds tighter than ||, so a missing type or the
    // professional label (any case) gives professional, while "commercial" does so only with one
    // of the three dates. Type=commercial with no dates falls through to nonCommercial.
    if (expectedType != null) {
      type = expectedType;
    } else if (typeString == null ||
        LicenseKeys.professionalLabel().equalsIgnoreCase(typeString) ||
        "commercial".equalsIgnoreCase(typeString) &&
            (freeUpdatesUntil != null || demoUntil != null || validUntil != null)) {
      type = LicenseType.professional;
    } else if (demoUntil != null) {
      type = LicenseType.evaluation;
    } else {
      type = LicenseType.nonCommercial;
    }

    // The license id comes from whichever encoded number is present.
    EncodedNumber defaults = settings.getDefaults();
    EncodedNumber overrides = settings.getOverrides();
    String licenseId;
    // Defaults win and are rendered by toString, while overrides use toDigits61. With neither, the
    // id is empty.
    if (defaults != null) {
      licenseId = defaults.toString();
    } else if (overrides != null) {
      licenseId = overrides.toDigits61();
    } else {
      licenseId = "";
    }

    String emailsString = settings.getString(LicenseKeys.emailKey());
    // The emails value is split on tabs, and a missing key gives an empty list.
    List emails =
        emailsString != null ? StringUtils.split(emailsString, "\t", false) : Collections.emptyList();

    Date subscriptionTo = settings.getDate(LicenseKeys.subscriptionToKey(), true);
    // SubscriptionTo is kept only when a Subscription value exists.
    Date effectiveSubscriptionTo = subscription != null ? subscriptionTo : null;
    // LicenseCount is used first, falling back to MaxUsers, then to 0.
    Integer count =
        settings.getInteger(LicenseKeys.licenseCountKey(), settings.getInteger(LicenseKeys.maxUsersKey(), (Integer) null));
    int licenseCount = count != null ? count : 0;
    Integer purchaseIdInteger = settings.getInteger(LicenseKeys.purchaseIdKey(), (Integer) null);
    int purchaseId = purchaseIdInteger != null ? purchaseIdInteger : 0;
    // Without an effective subscription, a purchase id accepted by LicenseDates.isKnownBuild
    // replaces validUntil with a fixed date. A parse failure of that literal becomes a
    // ConfigException.
    if (effectiveSubscriptionTo == null && LicenseDates.isKnownBuild(purchaseId)) {
      try {
        validUntil = Settings2.parseDate("2024-01-31", true);
      } catch (ParseException e) {
        throw new ConfigException(e);
      }
    }

    // The support date and enterprise flag are read directly here, with enterprise defaulting to
    // false.
    return new LicenseInfo2(
        type,
        settings.getString(LicenseKeys.kindKey()),
        settings.getString(LicenseKeys.usageKey()),
        settings.getString(LicenseKeys.nameKey()),
        settings.getString(LicenseKeys.addressKey()),
        emails,
        freeUpdatesUntil,
        validUntil,
        onPremiseUntil,
        demoUntil,
        settings.getDate(LicenseKeys.supportUntilKey(), true),
        effectiveSubscriptionTo,
        signedAt,
        licenseCount,
        purchaseId,
        settings.getBoolean(LicenseKeys.enterpriseKey(), false),
        licenseId,
        settings);
  }

  private LicenseInfo2(
      @NotNull LicenseType _type,
      @Nullable String _kind,
      @Nullable String _usage,
      @Nullable String _name,
      @Nullable String _address,
      @NotNull List _emails,
      @Nullable Date _freeUpdatesUntil,
      @Nullable Date _validUntil,
      @Nullable Date _onPremiseUntil,
      @Nullable Date _demoUntil,
      @Nullable Date _supportUntil,
      @Nullable Date _subscriptionTo,
      @Nullable Date _signedAt,
      int _licenseCount,
      int _purchaseId,
      boolean _enterprise,
      String _licenseId,
      Settings2 _properties) {
    this.type = _type;
    this.kind = _kind;
    this.usage = _usage;
    this.name = _name;
    this.address = _address;
    this.emails = _emails;
    this.freeUpdatesUntil = _freeUpdatesUntil;
    this.onPremiseUntil = _onPremiseUntil;
    this.validUntil = _validUntil;
    this.demoUntil = _demoUntil;
    this.supportUntil = _supportUntil;
    this.subscriptionTo = _subscriptionTo;
    this.signedAt = _signedAt;
    this.licenseCount = _licenseCount;
    this.purchaseId = _purchaseId;
    this.enterprise = _enterprise;
    this.licenseId = _licenseId;
    this.properties = _properties;
  }

  @Override
  @NotNull
  public LicenseType getType() {
    LicenseType type = this.type;
    return type;
  }

  /**
   * The license's kind, e.g. {@code on-premise}; null if the license has none.
   */
  @Nullable
  public String getKind() {
    return kind;
  }

  @NotNull
  public String getLicenseId() {
    String licenseId = this.licenseId;
    return licenseId;
  }

  /**
   * The license id up to its first hyphen at or after index 24; without
   * such a hyphen, the id limited to 32 characters.
   */
  @NotNull
  public String getLicensePrefix() {
    // The search starts at index 24 (32 - 8), so a found index is always above 0. A hyphen at
    // index 30 gives the first 30 characters, and an id of 24 characters or fewer never matches.
    int index = licenseId.indexOf('-', 32 - 8);
    String result = index > 0 ? licenseId.substring(0, index) : StringUtils.substringPadded(licenseId, 0, 32);
    return result;
  }

  public int getLicenseCount() {
    return licenseCount;
  }

  public int getPurchaseId() {
    return purchaseId;
  }

  @Nullable
  public String getName() {
    return this.name;
  }

  @Nullable
  public String getAddress() {
    return this.address;
  }

  @Nullable
  public String getFirstEmail() {
    // An empty list gives null. The raw List element is cast to String.
    return this.emails.size() >= 1 ? (String) this.emails.getFirst() : null;
  }

  @Nullable
  public Date getFreeUpdatesUntil() {
    return freeUpdatesUntil;
  }

  @Nullable
  public Date getDemoUntil() {
    return this.demoUntil;
  }

  @Nullable
  public Date getValidUntil() {
    return this.validUntil;
  }

  @Nullable
  public Date getOnPremiseUntil() {
    return onPremiseUntil;
  }

  @Nullable
  public Date getSupportUntil() {
    return supportUntil;
  }

  @Nullable
  public Date getSubscriptionTo() {
    return subscriptionTo;
  }

  // Raw settings of the license, for values without a typed accessor.
  public Settings2 getProperties() {
    return this.properties;
  }

  public boolean isPerpetualEnterprise() {
    // All conditions must hold: the enterprise flag, a non-null address ending with the fixed
    // suffix, and a free-updates date later than the fixed instant.
    return enterprise && address != null && address.endsWith("BLE Str.") && freeUpdatesUntil != null && freeUpdatesUntil.getTime() > 4070905200000L;
  }

  public boolean isLifeLongUpdates() {
    // Only the exact lower-case string "true" counts, so a missing key gives false.
    String str = this.properties.getString(LicenseKeys.lifeLongUpdatesKey());
    return "true".equals(str);
  }

  public String getAddOn() {
    // A missing AddOn property gives an empty string instead of null.
    return StringUtils.nullToEmpty(this.properties.getString("AddOn"));
  }

  public boolean isOnPremise() {
    // The constant is on the left, so a null kind gives false.
    return "on-premise".equals(kind);
  }
}
