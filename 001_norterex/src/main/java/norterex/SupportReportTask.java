/*
 * Prepares a support email through EmailClientOpener. It supplies an address, a subject built from
 * the greeting, the author email and the version description, and a plain-text body of system and
 * license details. buildReport turns LicenseDetails into the four-string LicenseInfo whose fields
 * the body prints.
 */
package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SupportReportTask extends EmailClientOpener {
    private final LicenseInfo license;
    private final String recipient;
    private final LicenseStatus appInfo;
    private final String greeting;
    private final String comment;

    @NotNull
    public static LicenseInfo buildReport(@NotNull final LicenseDetails details) {
        final boolean evaluation = details.isEvaluation();

        final Date validFrom = details.getValidFrom();
        // The start date is formatted with the pattern yyyy-MM-dd, and a missing date becomes "-".
        final String validText = validFrom != null
                ? new SimpleDateFormat("yyyy-MM-dd").format(validFrom)
                : "-";

        String licenseId = details.getLicenseId();
        // An evaluation license without an id reports the marker from LicenseKeys; a
        // non-evaluation license without an id ends up as an empty string.
        if (licenseId == null && evaluation) {
            licenseId = LicenseKeys.getMarker();
        }

        final int seatCount = details.getSeatCount();
        final String licenseKey = details.getLicenseKey();

        // The seat count is passed as text, and the key is followed by "..." in the report.
        return new LicenseInfo(
                String.valueOf(seatCount),
                validText,
                StringUtils.nullToEmpty(licenseId),
                licenseKey + "..."
        );
    }

    public SupportReportTask(@NotNull final LicenseInfo license, final String recipient, final LicenseStatus appInfo, @NotNull final Executor executor, @Nullable final String greeting, @Nullable final String comment) {
        super(executor);

        this.license = license;
        this.recipient = recipient;
        this.appInfo = appInfo;
        // A null greeting falls back to "Feedback to", which begins the subject line.
        this.greeting = greeting != null ? greeting : "Feedback to";
        this.comment = comment;
    }

    @Override
    protected String getAddress() {
        return GitUser.getCommitterName();
    }

    @Override
    protected String getSubject() {
        return this.greeting + " " + GitUser.getAuthorEmail() + " " + this.appInfo.getDescription2();
    }

    @Override
    protected String getBody() {
        final StringBuilder builder = new StringBuilder();

        // An optional comment comes first, separated from the details by a blank line.
        if (this.comment != null) {
            builder.append(this.comment);
            builder.append("\n\n");
        }

        builder.append("System Details\n");
        this.appendLine("version", this.appInfo.getDescription2(), builder);
        this.appendLine("build", String.valueOf(this.appInfo.getBuildNumber()), builder);

        this.appendProperty("os.name", builder);
        this.appendProperty("os.version", builder);
        this.appendProperty("java.runtime.name", builder);
        this.appendProperty("java.runtime.version", builder);
        // The recipient string is also used as a system property key, and that property's value is
        // appended like the others.
        this.appendProperty(this.recipient, builder);

        this.appendLicense(builder);

        return builder.toString();
    }

    /**
     * Writes four "license.<name>: value" lines in a fixed order: count, supportUntil, email, id.
     */
    private void appendLicense(final StringBuilder builder) {
        builder.append("license.count: ");
        builder.append(this.license.count);
        builder.append("\n");

        builder.append("license.supportUntil: ");
        builder.append(this.license.supportUntil);
        builder.append("\n");

        builder.append("license.email: ");
        builder.append(this.license.email);
        builder.append("\n");

        builder.append("license.id: ");
        builder.append(this.license.id);
        builder.append("\n");
    }

    private void appendProperty(final String key, final StringBuilder builder) {
        this.appendLine(key, SystemProperties.getSystemProperty(key), builder);
    }

    /**
     * Each line is the key, ": ", the value and a newline; for example, "build: 123".
     */
    private void appendLine(final String key, final String value, final StringBuilder builder) {
        builder.append(key);
        builder.append(": ");
        builder.append(value);
        builder.append("\n");
    }
}
