/*
 * Decides whether and how to look for newer versions, then hands the work to an executor. Flags
 * read from system properties at class load gate manual checks (enabled) and automatic ones
 * (automaticEnabled). Manual checks report through UpdateCallback, automatic ones through
 * AutoCheckCallback or a no-op listener, and latest-build checks run as LatestBuildCheckTask. A
 * marker file in the data directory forces one check in checkForNewVersion. Package-private
 * helpers filter candidate builds and major versions and build message text and URLs.
 */
package norterex;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Checks if a new version of the application is available, and possibly
  * informs the user about it.
  */
public final class UpdateChecker {
  private static final Logger2 log = Log.getLogger("q.application.update");
  public static final boolean enabled;
  private static final boolean automaticEnabled;
  /**
   * forceCheck lets both automatic entry points skip the recently-checked test. alwaysUpgrade
   * makes checkNow force a fetch of the latest build.
   */
  private static final boolean forceCheck = SystemProperties.getBoolean("updateCheck.force", false);
  private static final boolean alwaysUpgrade = SystemProperties.getBoolean("updateCheck.alwaysUpgradeToLatestBuild", false);
  /**
   * This must be set through setDataDir before createForceFile or checkForNewVersion runs, because
   * getForceCheckPath resolves against it.
   */
  private static Path dataDir;

  static {
    // Older property spellings act as fallbacks for newer ones. With no properties set, disabled
    // is false and checkNew is true, so enabled and automaticEnabled are both true. Setting
    // updateCheck.enabled=false turns off both, whatever the other properties say.
    boolean disabled = SystemProperties.getBoolean("disableCheckForNewVersion", SystemProperties.getBoolean("disable-check-for-new-version", false));
    boolean checkNew = SystemProperties.getBoolean("checkForNewVersion", true);
    boolean updateCheckFlag = SystemProperties.getBoolean("updateCheck", SystemProperties.getBoolean("update-check", true));
    enabled = SystemProperties.getBoolean("updateCheck.enabled", !disabled && checkNew);
    automaticEnabled = enabled && SystemProperties.getBoolean("updateCheck.automatic", updateCheckFlag);
  }

  public static @Nullable String getUpdateCheckUrl(@Nullable String defaultUrl) {
    // updateCheck.url is looked up first, with updateCheckUrl and then defaultUrl as its fallback.
    return SystemProperties.getString("updateCheck.url", SystemProperties.getString("updateCheckUrl", defaultUrl));
  }

  public static void setDataDir(@NotNull Path dataDir) {
    UpdateChecker.dataDir = dataDir;
  }

  /**
   * Creates the marker that forces the next checkForNewVersion run. An existing regular file is
   * left in place, and I/O failures are only logged.
   */
  public static void createForceFile() {
    try {
      Path path = getForceCheckPath();

      if (!Files.isRegularFile(path)) {
        Files.createFile(path);
      }
    }
    catch (IOException e) {
      log.error(e.getMessage(), e);
    }
  }

  final UpdateManager updater;
  final UpdateNotifier licensePolicy;
  final UpdateCheckParams appInfo;
  final Date buildDate;
  final URL latestBuildUrl;

  public UpdateChecker(@NotNull UpdateNotifier licensePolicy, @NotNull UpdateCheckParams appInfo, @Nullable Date buildDate, String latestBuildUrl) {
    this.appInfo = appInfo;
    this.buildDate = buildDate;
    this.licensePolicy = licensePolicy;

    // A system property may replace the given URL. If parsing fails, the error is logged and
    // latestBuildUrl stays null. checkLatestBuild then logs and returns, and checkNow skips
    // scheduling.
    latestBuildUrl = SystemProperties.getString("updateCheck.latestBuildUrl", latestBuildUrl);

    URL downloadUrl = null;

    try {
      downloadUrl = URI.create(latestBuildUrl).toURL();
    }
    catch (MalformedURLException | IllegalArgumentException e) {
      log.error("Invalid URL " + latestBuildUrl, e);
    }

    this.latestBuildUrl = downloadUrl;
    this.updater = new UpdateManager(appInfo.getUpdateInfo(), appInfo.getExecutor(), appInfo.getListener());
  }

  public void checkForUpdates(@NotNull UrlOpener opener, @NotNull ShellScope context) {
    DisplayManager.checkSwtThread();

    // A disabled manual check tells the user in a dialog, while the automatic entry points return
    // silently.
    if (!enabled) {
      MessageDialogs.showErrorLater("qUpdateCheckDisabled", "Update Check", "Update Check has been disabled in the system properties.", "Please contact your administrator.", false, context);
      return;
    }

    UpdateSettings settings = this.appInfo.getSettings();

    this.appInfo.getExecutor().execute(
      UpdateCheck.create(
        true,
        ProxyConnector.defaultTimeouts,
        opener,
        Collections.<String, String>emptyMap(),
        new UpdateCallback(this, settings, context, opener),
        this.appInfo,
        context
      )
    );
  }

  public void checkForNewVersion(@NotNull Executor executor, @NotNull UrlOpener opener, @NotNull Map parameters) {
    DisplayManager.checkSwtThread();

    if (!automaticEnabled) {
      return;
    }

    // The marker is deleted once it has been seen, so it forces only one check.
    Path path = getForceCheckPath();
    boolean force = forceCheck;

    // support for forcing the update check has been requested
    if (Files.isRegularFile(path)) {
      log.info("Update check forced by '" + path + "'");
      force = true;

      PathUtils.deleteFile(path);
    }

    log.info("Checking for new version");

    UpdateInfo info = this.appInfo.getUpdateInfo();
    UpdateSettings settings = this.appInfo.getSettings();

    boolean unknown = !info.isDownloadable();

    // The check stops when the mode is NONE and the current build is not downloadable, unless it
    // is forced. For example, mode NONE with downloadable info still goes on to connect.
    if (settings.getMode() == UpdateAction.NONE && unknown && !force) {
      log.info("  ... disabled.");
      return;
    }

    // force skips the interval test. The updateCheck.force property and the marker file both set
    // it.
    if (!force && settings.isRecentlyChecked(info)) {
      log.info("  ... last check too early.");
      return;
    }

    log.info("  ... connecting.");

    executor.execute(
      UpdateCheck.create(
        false,
        ProxyConnector.defaultTimeouts,
        opener,
        parameters,
        new AutoCheckCallback(this, executor, settings, opener),
        this.appInfo,
        null
      )
    );
  }

  /**
   * Uses the same gates as checkForNewVersion, except that it ignores the marker file and never
   * overrides the NONE test. Only forceCheck skips the interval test, and results go to a
   * NoOpUpdateListener.
   */
  public void checkAutomatically(@NotNull Executor executor, @NotNull UrlOpener opener, @NotNull Map parameters) {
    DisplayManager.checkSwtThread();

    if (!automaticEnabled) {
      return;
    }

    log.info("Checking for new version");

    UpdateInfo info = this.appInfo.getUpdateInfo();
    UpdateSettings settings = this.appInfo.getSettings();

    boolean unknown = !info.isDownloadable();

    if (settings.getMode() == UpdateAction.NONE && unknown) {
      log.info("  ... disabled.");
      return;
    }

    if (!forceCheck && settings.isRecentlyChecked(info)) {
      log.info("  ... last check too early.");
      return;
    }

    log.info("  ... connecting.");

    executor.execute(
      UpdateCheck.create(
        false,
        ProxyConnector.defaultTimeouts,
        opener,
        parameters,
        new NoOpUpdateListener(this),
        this.appInfo,
        null
      )
    );
  }

  /** Allows the user to download or upgrade to the latest build.
    */
  public void checkLatestBuild(@NotNull UrlOpener opener, @NotNull ShellScope context) {
    DisplayManager.checkSwtThread();

    if (this.latestBuildUrl == null) {
      log.error("No latest build URL configured.");
      return;
    }

    UpdateSettings settings = this.appInfo.getSettings();

    this.appInfo.getExecutor().execute(new LatestBuildCheckTask(this, settings, opener, context));
  }

  public void checkNow(boolean willQuit, @NotNull UrlOpener opener) {
    DisplayManager.checkSwtThread();

    UpdateSettings settings = this.appInfo.getSettings();

    this.appInfo.getExecutor().execute(
      () -> {
        // A fetch is forced when the app is about to quit or alwaysUpgrade is set, and only then
        // is the latest build queued. The fetch starts either way. For example, willQuit=false and
        // alwaysUpgrade=false start an unforced fetch with nothing new queued.
        boolean forceFetch = willQuit || alwaysUpgrade;

        if (this.latestBuildUrl != null && forceFetch) {
          this.updater.scheduleFetch(new ResourceInfo(this.latestBuildUrl, 0));
        }

        this.updater.startFetch(forceFetch, settings.isUpgradeInstallation(), opener, new ForwardingCheckListener(this, new DelegatingUpdateSink(this.licensePolicy, null)), null);
      }
    );
  }

  public @NotNull UpdateManager getUpdater() {
    UpdateManager result = this.updater;

    return result;
  }

  public void setAutoCheck(boolean enabled) {
    this.updater.cleanUp(enabled);
  }

  /**
   * Uses the release's file name when there is one. Otherwise it builds text such as "Version 2.1,
   * build #345 is available."
   */
  @NotNull String describeNewVersion(@NotNull ReleaseInfo info) {
    String description = info.getFileName();

    if (description != null) {
      return description;
    }

    int buildNumber = info.getBuildNumber();
    String result = "Version " + info.getVersion() + ", build #" + buildNumber + " is available.";

    return result;
  }

  /**
   * Returns the signature resource only when it exists and the new build number is strictly
   * greater than the installed one. For example, installed 120 and offered 120 returns null with a
   * warning.
   */
  @Nullable final ResourceInfo fetchBuildInfo(ReleaseInfo newInfo) {
    ResourceInfo info = newInfo.getSignature();
    String version = newInfo.getVersion();

    if (info == null) {
      log.warn("No update-info specified for '" + version + "'.");
      return null;
    }

    int newBuild = newInfo.getBuildNumber();
    UpdateInfo oldInfo = this.appInfo.getUpdateInfo();

    if (oldInfo.getBuildNumber() >= newBuild) {
      log.warn("Won't fetch older build '" + version + "'.");
      return null;
    }

    return info;
  }

  /**
   * Runs its checks in order: the artifact is present, the title differs from the current download
   * URL, the release is not older than the current release date, and the license policy is up to
   * date and covers this major version by date. The first check that fails logs a warning and
   * returns false.
   */
  boolean canUpgradeMajor(ReleaseDescriptor newInfo) {
    if (newInfo.getArtifact() == null) {
      log.warn("No update-info specified for '" + newInfo.getTitle() + "'.");
      return false;
    }

    String major = newInfo.getTitle();
    UpdateInfo now = this.appInfo.getUpdateInfo();

    if (Objects.equals(major, now.getDownloadUrl())) {
      log.warn("Won't upgrade to identical major version.");
      return false;
    }

    Date releaseDate = newInfo.getDate();

    if (releaseDate.before(now.getReleaseDate())) {
      log.warn("Can't upgrade to a major version which was released earlier than this version.");
      return false;
    }

    if (!this.licensePolicy.isUpToDate()) {
      log.warn("Upgrade to major version '" + major + "' is in general not supported.");
      return false;
    }

    if (!this.licensePolicy.isNewerThan(major, releaseDate)) {
      log.warn("Upgrade to major version '" + major + "' is not convered by license.");
      return false;
    }

    return true;
  }

  @Nullable String expandUrl(@Nullable URL url) {
    if (url == null) {
      return null;
    }

    return expandUrlVariables(url);
  }

  /**
   * With ${name} placeholders, each one is replaced by the escaped rest of the first
   * excluded-version entry that starts with name. For example, entry "langde" turns ${lang} into
   * the escaped "de". A placeholder with no matching entry is never passed to appendReplacement,
   * so the later appendReplacement or appendTail call copies it unchanged. quoteReplacement keeps
   * any $ or \ in the value literal.
   */
  private String expandUrlVariables(URL url) {
    String str = url.toExternalForm();

    if (str.contains("${")) {
      Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
      Matcher m = p.matcher(str);
      StringBuilder sb = new StringBuilder();

      while (m.find()) {
        String name = m.group(1);

        for (String s : this.appInfo.getExcludedVersions()) {
          if (s.startsWith(name)) {
            m.appendReplacement(sb, Matcher.quoteReplacement(StringEscapes.escape(s.substring(name.length()), true)));
            break;
          }
        }
      }

      m.appendTail(sb);
      return sb.toString();
    }
    else {
      int anchorIdx = str.indexOf('#');
      StringBuilder ref = new StringBuilder();

      ref.append(anchorIdx < 0 ? str : str.substring(0, anchorIdx));
      ref.append(str.contains("?") ? '&' : '?');
      ref.append("referrer=program&edition=");
      ref.append(StringEscapes.escape(this.appInfo.getVersion(), true));

      if (anchorIdx >= 0) {
        ref.append(str.substring(anchorIdx));
      }

      return ref.toString();
    }
  }

  // ---------------------------------------------------------------- //
  // internal helpers //
  // ---------------------------------------------------------------- //

  @NotNull private static Path getForceCheckPath() {
    Path result = dataDir.resolve("FORCE_UPDATE_CHECK");

    return result;
  }

  /**
   * Without an expiration date the plain upgrade prompt is returned. Otherwise the notifier's
   * isNewerThan check on the release title and date decides between the free-upgrade text and the
   * expired-period text.
   */
  @NotNull static String describeUpgrade(@Nullable Date expiration, ReleaseDescriptor newInfo, UpdateNotifier notifier) {
    if (expiration == null) {
      return "Please upgrade to this new version.";
    }

    String major = newInfo.getTitle();
    Date date = newInfo.getDate();

    if (notifier.isNewerThan(major, date)) {
      return "You may upgrade to this new version for free.";
    }
    else {
      return "Note that this is a major new version, but your free upgrade period has already expired. You are welcome to evaluate the new version for free. If you like it, you may purchase an update license for a reduced price.";
    }
  }

  /**
   * Uses the release's getSha text when it is non-null, and a generic availability sentence
   * otherwise.
   */
  @NotNull static String describeNewBuild(ReleaseInfo newInfo) {
    String result = newInfo.getSha();

    if (result != null) {
      return result;
    }

    result = "A new version of " + GitUser.getAuthorEmail() + " is available.";

    return result;
  }
}
