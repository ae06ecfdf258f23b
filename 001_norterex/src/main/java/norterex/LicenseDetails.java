package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Details of the current license.
 */
public class LicenseDetails implements HasLicenseType {
    /**
     * Evaluation state in the context takes precedence over this license in several getters below.
     */
    private final LicenseInfo2 license;
    final ActivationManager context;

    protected LicenseDetails(ActivationManager activationState, LicenseInfo2 license) {
        this.context = activationState;
        this.license = license;
    }

    @Override
    public LicenseType getType() {
        // An active evaluation always reports the evaluation type, whatever type the license
        // carries.
        if (context.evaluation != null) {
            return LicenseType.evaluation;
        } else {
            return license.getType();
        }
    }

    /**
     * @return true, if the license is activated for an evaluation.
     */
    public boolean isEvaluation() {
        return context.evaluation != null;
    }

    /**
     * @return The type of the current license.
     */
    @Nullable
    public String getTypeName() {
        // During an evaluation this returns the fixed name rather than a label derived from the
        // license.
        if (context.evaluation != null) {
            return "evaluation";
        } else {
            return getTypeLabel();
        }
    }

    @NotNull
    public String getProductName() {
        // Returns the license id, not a separately stored product name.
        return license.getLicenseId();
    }

    @NotNull
    public String getLicenseKey() {
        // Returns only the license prefix, not a full key.
        return license.getLicensePrefix();
    }

    /**
     * @return The number of seats the current license is for.
     */
    public int getSeatCount() {
        return license.getLicenseCount();
    }

    /**
     * @return The name of the current licensee.
     */
    public String getLicensee() {
        // Falls back to the generic "anybody" label when the license has no name, so this never
        // returns the null name.
        return ObjectUtils.orElse(license.getName(), LicenseKeys.anybodyLabel());
    }

    /**
     * @return The first e-mail address of the current license, or {@code null}.
     */
    @Nullable
    public String getLicenseId() {
        return license.getFirstEmail();
    }

    @Nullable
    public Date getValidFrom() {
        // The start date is taken from the support-until date of the license.
        return license.getSupportUntil();
    }

    @Nullable
    public Date getValidUntil() {
        // The end date is taken from the free-updates-until date of the license.
        return license.getFreeUpdatesUntil();
    }

    /**
     * @return A custom attribute with the specified name.
     */
    @Nullable
    public String getAttribute(String name) {
        return license.getProperties().getString(name);
    }

    /**
     * @return The "pretty" name of the current license type.
     */
    public String getTypeLabel() {
        // Checks the license's own type, so an active evaluation does not change the label. Types
        // with no match, including non-commercial, fall through to the foundation label.
        if (license.getType() == LicenseType.professional)
            return LicenseKeys.professionalLabel();
        if (license.getType() == LicenseType.evaluation)
            return LicenseKeys.demoManualLabel();
        if (license.getType() == LicenseType.hobby)
            return LicenseKeys.hobbyLabel();
        return LicenseKeys.foundationLabel();
    }

    /**
     * @return An optional reference, or {@code null}.
     */
    @Nullable
    public String getReference() {
        return context.licenseListener.getUid();
    }

    public boolean isValidOn(@NotNull Date date) {
        // Valid unless the expiry check reports the license as ended at this date.
        return !FileBasedLicense.isExpiredAt(license, date);
    }

    @Nullable
    public Date getIssueDate() {
        return license.getSubscriptionTo();
    }

    /**
     * @return The number of days from {@code now} until expiry, if {@code now} is after the on-premise date;
     * otherwise {@code null}.
     */
    @Nullable
    public Long getDaysRemaining(@NotNull Date now) {
        // Days are counted only once the on-premise date has passed. Before that, or with no
        // on-premise date, this returns null.
        Date onPremiseUntil = license.getOnPremiseUntil();
        if (onPremiseUntil != null && now.after(onPremiseUntil)) {
            Date expiry = FileBasedLicense.getExpiryDate(license);
            if (expiry != null)
                return ChronoUnit.DAYS.between(now.toInstant(), expiry.toInstant());
        }
        return null;
    }

    public boolean isRenewable() {
        return license.isLifeLongUpdates();
    }

    
    public boolean isPerpetual() {
        return license.isPerpetualEnterprise();
    }

    /**
     * @return The value of the "AddOn" attribute, or {@code null}.
     */
    public String getCompany() {
        return license.getAddOn();
    }

    /**
     * @return A summary of the license.
     */
    @NotNull
    public LicenseSummary createSummary() {
        StringBuilder builder = new StringBuilder();
        String name = license.getName();
        // Status text is appended only for an unnamed license, so a named licensee is shown as is.
        if (name != null) {
            builder.append(name);
        } else {
            builder.append("Unlicensed");
            appendStatusText(DateUtils.DEFAULT, builder);
        }
        String licensee = builder.toString();
        // The license URL is read only for licenses that have an on-premise date.
        String licenseUrl = license.getOnPremiseUntil() != null ? context.readLicenseUrl() : null;
        // The reference is supplied only while an evaluation is active.
        List reference = context.evaluation != null ? context.fileCache.getMachineIds() : null;
        return LicenseSummary.create(license, licensee, reference, licenseUrl);
    }

    /**
     * Appends a short license status to the builder.
     */
    public void appendStatus(StringBuilder stringBuilder) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // US locale keeps month names independent of the user's locale.
        appendStatusText(new SimpleDateFormat("MMM d", Locale.US), stringBuilder);
    }

    @Nullable
    public Date getMaintenanceEnd() {
        return LicenseDates.maintenanceEnd(license);
    }

    private void appendStatusText(DateFormat dateFormat, StringBuilder out) {
        // Evaluation is checked first, so its end date is shown even when the license type is
        // non-commercial or hobby. Other license types append nothing.
        if (context.evaluation != null) {
            Date validUntil = context.evaluation.getEndDate();
            out.append(" Evaluation until ").append(dateFormat.format(validUntil));
        } else if (license.getType() == LicenseType.nonCommercial) {
            out.append(" Non-Commercial");
        } else if (license.getType() == LicenseType.hobby) {
            out.append(" Non-Commercial Hobby-Use");
        }
    }
}
