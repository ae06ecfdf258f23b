/*
 * Singleton description of this build and its release. The constructor parses a fixed build date
 * and loads build number, release date and display version through BootloaderHelper; the getters
 * expose these along with version strings read from classpath properties resources. buildDate
 * drives the deadline check in isValidFor and releaseDate the 365-day check in isEnabled. The
 * instance is created when the class is initialized, so a constructor failure surfaces on first
 * use of the class.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeepGitBuildInfo implements LicenseStatus {
    public static DeepGitBuildInfo getInstance() {
        return instance;
    }

    private DeepGitBuildInfo() {
        try {
            // A parse failure of the fixed date string is turned into a BugException.
            this.buildDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.US)).parse("2023-11-30");
        } catch (ParseException ex) {
            throw new BugException(ex);
        }

        BuildInfo info = BootloaderHelper.loadBuildInfo("/deepgit/build");
        this.buildNumber = info.getBuildNumber();
        this.releaseDate = info.getBuildDate();
        this.fallbackVersion = info.getDisplayVersion();
        // The expiration date is release date plus 60 days; because isDownloadable always returns false,
        // it is always null.
        this.expirationDate = this.isDownloadable() ? new Date(this.releaseDate.getTime() + TimeUnit.DAYS.toMillis(60L)) : null;
    }

    @Override
    @NotNull
    public String getSettingsKey() {
        // The name is the prefix plus the version, for example "miratra.deepgit.release-4.5".
        String name = "miratra.deepgit.release-" + this.getDownloadUrl();
        if (name == null) {
            $$$reportNull$$$0(0);
        }

        return name;
    }

    @Override
    public Date getReleaseDate2() {
        return this.releaseDate;
    }

    @Override
    public int getBuildNumber() {
        return this.buildNumber;
    }

    @Override
    @Nullable
    public String getVersionName() {
        StringBuilder builder = new StringBuilder();
        // Returns the first 8 characters of the commit id, plus "-" and up to 8 characters of the
        // second id when one is read. An id of 8 characters or fewer, including the "?"
        // placeholder from readProperty, gives null.
        String commitId = readProperty("deepgit.commit", "id");
        if (commitId != null && commitId.length() > 8) {
            builder.append(commitId.substring(0, 8));
            // A missing second resource makes readProperty return "?", which is appended as "-?".
            String kitCommitId = readProperty("sgk.commit", "id");
            if (kitCommitId != null) {
                builder.append("-");
                builder.append(kitCommitId.substring(0, Math.min(8, kitCommitId.length())));
            }

            return builder.toString();
        } else {
            return null;
        }
    }

    @Override
    @NotNull
    public String getDescription2() {
        // When set, the displayedVersion system property overrides the loaded display version.
        String version = SystemProperties.getString("displayedVersion", this.fallbackVersion);
        if (version == null) {
            $$$reportNull$$$0(1);
        }

        return version;
    }

    @Override
    @NotNull
    public String getDownloadUrl() {
        // getSettingsKey appends this value, so changing it changes the settings key.
        return "4.5";
    }

    @Override
    public boolean isDownloadable() {
        return false;
    }

    @Override
    @NotNull
    public Date getReleaseDate() {
        // Returns a copy, so callers can't change buildDate through the returned Date.
        return new Date(this.buildDate.getTime());
    }

    @Override
    @NotNull
    public String getFileName() {
        String version = this.fallbackVersion;
        if (version == null) {
            $$$reportNull$$$0(2);
        }

        return version;
    }

    @Override
    public boolean isEnabled() {
        // Passes releaseDate and 365 to Expirable.isOlderThan.
        return Expirable.isOlderThan(this.releaseDate, 365);
    }

    @Override
    @NotNull
    public String getDescription() {
        return "https://www.vendor.example/download/";
    }

    @Override
    public boolean isValidFor(@NotNull LicenseEvent event) {
        if (event == null) {
            $$$reportNull$$$0(3);
        }

        // True once the current time is past the deadline derived from the event.
        Date deadline = this.computeReleaseDeadline(event);
        return isExpired(deadline);
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    private Date computeReleaseDeadline(@NotNull LicenseEvent event) {
        if (event == null) {
            $$$reportNull$$$0(4);
        }

        // Each unit of getDays counts as 30 days: a value of 2 puts the deadline 60 days after
        // buildDate. The product days * 30 is computed in int before toMillis widens it.
        int days = event.getDays();
        return new Date(this.buildDate.getTime() + TimeUnit.DAYS.toMillis(days * 30));
    }

    private static boolean isExpired(Date date) {
        return (new Date()).after(date);
    }

    private static String readProperty(String resource, String key) {
        try {
            // A missing resource or any read failure yields "?". A present resource that lacks the
            // key yields an empty string, and found values are trimmed.
            URL url = ClassUtils.resourceUrl(DeepGitBuildInfo.class, "/deepgit/" + resource);
            if (url == null) {
                return "?";
            }

            Properties properties = new Properties();
            // The stream is closed in finally even if load throws; that IOException is then mapped
            // to "?".
            InputStream stream = url.openStream();

            try {
                properties.load(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }

            }

            String value = properties.getProperty(key);
            return value != null ? value.trim() : "";
        } catch (IOException ex) {
            return "?";
        }
    }

    /**
     * Indices 3 and 4 are argument checks on the LicenseEvent and throw IllegalArgumentException
     * naming argument "0". The others guard non-null returns and throw IllegalStateException.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args;
        switch (index) {
            case 3:
            case 4:
                args = new Object[1];
                break;
            default:
                args = new Object[0];
        }

        String pattern;
        switch (index) {
            case 3:
            case 4:
                pattern = "Argument %s for @NotNull parameter must not be null";
                break;
            default:
                pattern = "@NotNull method must not return null";
        }

        switch (index) {
            case 3:
            case 4:
                args[0] = "0";
                break;
            default:
                break;
        }

        String message = String.format(pattern, args);
        RuntimeException exception;
        switch (index) {
            case 3:
            case 4:
                exception = new IllegalArgumentException(message);
                break;
            default:
                exception = new IllegalStateException(message);
        }

        throw exception;
    }

    private static final DeepGitBuildInfo instance = new DeepGitBuildInfo();
    /**
     * Set only when isDownloadable returns true at construction.
     */
    private final Date expirationDate;
    /**
     * Fixed build date parsed in the constructor; base for release deadlines and for
     * getReleaseDate.
     */
    private final Date buildDate;
    private final int buildNumber;
    /**
     * Date from the loaded build info, used by isEnabled.
     */
    private final Date releaseDate;
    private final String fallbackVersion;
}
