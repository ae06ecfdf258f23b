/*
 * Holds the application-wide preferences, each group backed by its own named section of the root
 * settings tree. Construction reads every group and stored flag from root, writes back version and
 * first-use bookkeeping, and removes two keys. Setters update both the cached field and root, so
 * the two stay in step. Nullable Boolean fields mean the user has never answered that question,
 * which the consent checks rely on. The class also answers bug-report queries (availability,
 * machine id) and date-format queries for other parts of the program.
 */
package norterex;

import java.nio.file.Path;
import java.util.Random;
import java.util.Set;

import com.miratra.norterex.transport.ssh.SshClientOption;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GlobalSettings extends ConfigStore implements DateFormatFactory, ReportInfo {
  /**
   * Read once when the class loads: reporting is on unless the system property disableBugReporting
   * is true.
   */
  public static final boolean bugReportingEnabled = !SystemProperties.getBoolean("disableBugReporting", false);
  private final GitSettings actionSettings;
  private final GraphSettings logSettings;
  private final ComparePreviewSettings comparePreviewSettings;
  private final DateFormatSettings dateFormatSettings;
  private final CompareSettingsHolder defaultViewSettings;
  private final GitExecutableSettings gitSettings;
  private final SshClientOption sshSettings;
  private final DiffPreferences deepGitSettings;
  private final UndoEvent textComponentSettings;
  private final LicenseState listSettings;
  private final StartupSettings projectSettings;
  private final AppearanceSettings uiSettings;
  private final UsageTimestamps vcsRecords;
  private final UpdateSettings updateCheck;
  private final UpdateSettings updateCheckDg;
  private final ProxySettings proxySettings;
  private final DictionaryManager spellCheckSettings;
  private final BooleanSetting sendStacktracesBeta;
  private final BooleanSetting askForMasterPasswordOnStartup;
  /**
   * Field initializers run after the super constructor, so root is already loaded here; the
   * default is true only when root had no keys, as with a new settings file.
   */
  private final BooleanSetting showSetup = new BooleanSetting("showSetup", root.keys().isEmpty(), root);
  @Nullable
  private final String upgradedFromVersion;
  private final long firstUsedTime;
  private final boolean upgraded;
  private final ObservableDateFormatter dateFormatter;
  @Nullable
  private Boolean warnForMissingMasterPassword;
  @Nullable
  private Boolean sendStacktraces;
  @Nullable
  private Boolean sendUsageStats;
  @Nullable
  private String machineId;
  @Nullable
  private Boolean configureCredentialHelper;
  @Nullable
  private Boolean settingsImported;

  public static GlobalSettings create(
          @NotNull Path baseDir, SettingsDirtyListener listener, @NotNull SettingsOwner owner,
          AppPaths appPaths, @NotNull PasswordStore passwordStore, @NotNull Set<String> keywords) {
    // Settings live in preferences.yml inside baseDir; the super constructor also receives
    // "settings.xml" as a file name.
    final Path preferencesFile = baseDir.resolve("preferences.yml");
    return new GlobalSettings(preferencesFile, listener, owner, appPaths, passwordStore, keywords);
  }

  /**
   * Static, so all instances share one lock when creating the machine id.
   */
  private final static Object machineIdLock = new Object();

  public static int getDaysSinceFirstUse(GlobalSettings settings) {
    // Integer division truncates to whole days; for example, 3 days and 5 hours since first use
    // gives 3. The divisor 86,400,000 fits in an int.
    return (int) ((System.currentTimeMillis() - settings.firstUsedTime) / (24 * 3600 * 1000));
  }

  private GlobalSettings(
          Path filePath, SettingsDirtyListener listener, SettingsOwner owner,
          AppPaths appPaths, PasswordStore passwordStore, Set<String> keywords) {
    super(filePath, listener, "settings.xml", keywords);
    // Setting false and then true passes the value through set twice and leaves it true, so a
    // fresh file records showSetup explicitly rather than relying on the default.
    if (showSetup.get()) {
      showSetup.set(false);
      showSetup.set(true);
    }
    // The owner is attached to root before any section is wrapped below.
    ConfigUtils.setOwner(root, owner);

    // getOrCreateSection adds a missing section, so every group object gets a node even on first
    // start.
    actionSettings = new GitSettings(root.getOrCreateSection("actions"));
    logSettings = new GraphSettings(root.getOrCreateSection("logSettings"));
    comparePreviewSettings = new ComparePreviewSettings(root.getOrCreateSection("comparePreviewSettings"));
    dateFormatSettings = new DateFormatSettings(root.getOrCreateSection("dateFormat"));
    defaultViewSettings = new CompareSettingsHolder(root.getOrCreateSection("defaultViewSettings"));
    gitSettings = new GitExecutableSettings(root.getOrCreateSection("git"));
    sshSettings = new SshClientOption(root.getOrCreateSection("ssh"));
    deepGitSettings = new DiffPreferences(root.getOrCreateSection("deepGit2"));
    textComponentSettings = new UndoEvent(root.getOrCreateSection("globalTextComponentSettings"));
    listSettings = new LicenseState(root.getOrCreateSection("listx"));
    projectSettings = new StartupSettings(root.getOrCreateSection("project"));
    uiSettings = new AppearanceSettings(root.getOrCreateSection("uiSettings"));
    vcsRecords = new UsageTimestamps(root.getOrCreateSection("vcsRecords"));
    updateCheck = new UpdateSettings(root.getOrCreateSection("updateCheck"), Announcements.all);
    updateCheckDg = new UpdateSettings(root.getOrCreateSection("updateCheckDg"), Announcements.all);
    // Proxy settings take the whole root and the "proxyPassword" key as well, with the password
    // stored through passwordStore.
    proxySettings = TokenSessionFactory.create(root.getOrCreateSection("proxy"), root, "proxyPassword", passwordStore);
    SettingsSection spellCheckRoot = root.getOrCreateSection("spellCheck");
    // The dictionary manager keeps its active dictionary through a reference into its own section.
    spellCheckSettings = new DictionaryManager(spellCheckRoot, appPaths, getRef(spellCheckRoot, "activeDictionary"));
    // These Boolean fields stay null when the key is absent, which is how an unanswered question
    // is told apart from an explicit no.
    warnForMissingMasterPassword = ConfigUtils.getBoolean("warnForMissingMasterPassword", root);
    askForMasterPasswordOnStartup = new BooleanSetting("askForMasterPasswordOnStartup", false, root);
    sendStacktraces = ConfigUtils.getBoolean("sendStacktraces2", root);
    sendStacktracesBeta = new BooleanSetting("sendStacktracesBeta", false, root);
    sendUsageStats = ConfigUtils.getBoolean("sendUsageStats", root);
    // machineId is still null at this point, so an absent key leaves it null until
    // getOrCreateMachineId fills it.
    machineId = root.getString("machineId", machineId);
    configureCredentialHelper = ConfigUtils.getBoolean("configureNorteRexAsCredentialHelper", root);
    settingsImported = ConfigUtils.getBoolean("settingsImported", root);

    // Version tracking: with a stored lastUsedVersion of "A" and a current value of "B", upgraded
    // becomes true and "A" is saved as upgradedFromVersion. On a first run there is no stored
    // value, so upgraded stays false.
    String lastVersion = root.getString("lastUsedVersion", null);
    String currentVersion = NorteRexBuild.getInstance().getDownloadUrl();
    root.putString("lastUsedVersion", currentVersion);
    upgraded = lastVersion != null && !currentVersion.equals(lastVersion);
    if (upgraded) {
      root.putString("upgradedFromVersion", lastVersion);
    }
    // Read after the optional write, so it returns either this run's upgrade source or one
    // recorded by an earlier run.
    upgradedFromVersion = root.getString("upgradedFromVersion", null);
    // The current time is only a default; writing it back keeps the first value for every later
    // start.
    firstUsedTime = root.getLong("firstUsedTime", System.currentTimeMillis());
    root.putLong("firstUsedTime", firstUsedTime);

    dateFormatter = RelativeDateFormatter.create(dateFormatSettings);

    // Both keys are dropped on every load, so they never survive a save.
    root.remove("hg");
    root.remove("tempDirs");
  }

  @Override
  public boolean isAvailable() {
    // && binds tighter than ||: consent alone is enough; otherwise the build must be downloadable
    // and the beta flag set.
    return Boolean.TRUE.equals(sendStacktraces) || NorteRexBuild.getInstance().isDownloadable() && sendStacktracesBeta.get();
  }

  @Override
  public String getLabel() {
    return getOrCreateMachineId();
  }

  @Override
  @NotNull
  public DateFormatProvider getDefaultFileName() {
    return dateFormatSettings;
  }

  @Override
  @NotNull
  public ObservableDateFormatter getFormatter() {
    return dateFormatter;
  }

  public GlobalStashSettingsProvider getActionSettingsSupplier() {
    // The supplier reads actionSettings on each call, so it reflects later changes.
    return () -> actionSettings.getStashOptions();
  }

  public String getOrCreateMachineId() {
    synchronized (machineIdLock) {
      if (machineId == null) {
        // The value is reduced modulo 4294967295 and written in hex. For example, nextLong
        // 10,000,000,000 gives 1,410,065,410, which is "540be402".
        machineId = Long.toHexString(Math.abs(new Random().nextLong()) % 4294967295L);
      }
      // Stored on every call, not only on creation, so the id reaches root even when it was loaded
      // from there.
      root.putString("machineId", machineId);
      return machineId;
    }
  }

  @NotNull
  public GitSettings getActionSettings() {
    return actionSettings;
  }

  @NotNull
  public GraphSettings getLogSettings() {
    return logSettings;
  }

  @NotNull
  public DateFormatSettings getDateFormatSettings() {
    return dateFormatSettings;
  }

  @NotNull
  public CompareSettingsHolder getDefaultViewSettings() {
    return defaultViewSettings;
  }

  @NotNull
  public GitExecutableSettings getGitSettings() {
    return gitSettings;
  }

  @NotNull
  public SshClientOption getSshSettings() {
    return sshSettings;
  }

  @NotNull
  public DiffPreferences getDeepGitSettings() {
    return deepGitSettings;
  }

  @NotNull
  public StartupSettings getProjectSettings() {
    return projectSettings;
  }

  @NotNull
  public UndoEvent getTextComponentSettings() {
    return textComponentSettings;
  }

  @NotNull
  public LicenseState getListSettings() {
    return listSettings;
  }

  @NotNull
  public ComparePreviewSettings getComparePreviewSettings() {
    return comparePreviewSettings;
  }

  @NotNull
  public UsageTimestamps getVcsRecords() {
    return vcsRecords;
  }

  @NotNull
  public UpdateSettings getUpdateCheck() {
    return updateCheck;
  }

  @NotNull
  public UpdateSettings getUpdateCheckDg() {
    // Copies the main update-check mode on every call, so the second update setting always reports
    // the same mode.
    updateCheckDg.setMode(updateCheck.getMode());
    return updateCheckDg;
  }

  @NotNull
  public ProxySettings getProxySettings() {
    return proxySettings;
  }

  @NotNull
  public AppearanceSettings getUiSettings() {
    return uiSettings;
  }

  @NotNull
  public CommitOptions createCallbacks() {
    // The adapter reads live values from this object, so it never goes stale.
    return new SettingsAdapter(this);
  }

  public boolean isUpgradedFromOldVersion() {
    // Only a recorded upgrade counts, and only when Comparators.compareDotted places its source
    // version before "19.1".
    return upgradedFromVersion != null && Comparators.compareDotted(upgradedFromVersion, "19.1") < 0;
  }

  @Nullable
  public Boolean getSendStacktraces() {
    return sendStacktraces;
  }

  public void setSendStacktraces(boolean sendStacktraces) {
    // The field and root are updated together so reads and the saved file agree; the same pattern
    // is used by the other Boolean setters.
    this.sendStacktraces = sendStacktraces;
    root.putBoolean("sendStacktraces2", sendStacktraces);
  }

  public boolean isSendUsageStats() {
    // An unanswered question (null) counts as no.
    return Boolean.TRUE.equals(sendUsageStats);
  }

  @Nullable
  public Boolean getSendUsageStats() {
    return sendUsageStats;
  }

  public void setSendUsageStats(boolean sendUsageStats) {
    this.sendUsageStats = sendUsageStats;
    root.putBoolean("sendUsageStats", sendUsageStats);
  }

  /**
   * Whether the settings were imported from an older version when they were created; null until
   * that has been recorded.
   */
  @Nullable
  public Boolean getSettingsImported() {
    return settingsImported;
  }

  public void setSettingsImported(boolean settingsImported) {
    this.settingsImported = settingsImported;
    root.putBoolean("settingsImported", settingsImported);
  }

  /**
   * Marks the settings as changed, so the next save writes them even if no value changed; false
   * leaves the state as it is.
   */
  public void setModified(boolean modified) {
    if (modified) {
      root.listener.setChanged();
    }
  }

  public DictionaryManager getSpellCheckSettings() {
    return spellCheckSettings;
  }

  @Nullable
  public Boolean getWarnForMissingMasterPassword() {
    return warnForMissingMasterPassword;
  }

  public void setWarnForMissingMasterPassword(boolean warnForMissingMasterPassword) {
    this.warnForMissingMasterPassword = warnForMissingMasterPassword;
    root.putBoolean("warnForMissingMasterPassword", warnForMissingMasterPassword);
  }

  public ReportInfo asSettingsAccess() {
    // Returns this object under the ReportInfo view.
    return this;
  }

  public boolean isStacktraceConsentPending() {
    // Consent is pending only while reporting is enabled and no answer has been stored under
    // sendStacktraces2.
    return bugReportingEnabled && sendStacktraces == null;
  }

  public boolean isAskForMasterPasswordOnStartup() {
    return askForMasterPasswordOnStartup.get();
  }

  public void setAskForMasterPasswordOnStartup(boolean askForMasterPasswordOnStartup) {
    this.askForMasterPasswordOnStartup.set(askForMasterPasswordOnStartup);
  }

  public boolean isSendStacktracesBeta() {
    return sendStacktracesBeta.get();
  }

  public void setSendStacktracesBeta(boolean sendStacktracesBeta) {
    this.sendStacktracesBeta.set(sendStacktracesBeta);
  }

  @Nullable
  public String getUpgradedFromVersion() {
    return upgradedFromVersion;
  }

  public long getFirstUsedTime() {
    return firstUsedTime;
  }

  public boolean isUpgraded() {
    return upgraded;
  }

  public boolean isShowSetup() {
    return showSetup.get();
  }

  public void setShowSetup(boolean showSetup) {
    this.showSetup.set(showSetup);
  }

  @Nullable
  public Boolean getConfigureCredentialHelper() {
    return configureCredentialHelper;
  }

  public void setConfigureCredentialHelper(boolean configureCredentialHelper) {
    this.configureCredentialHelper = configureCredentialHelper;
    root.putBoolean("configureNorteRexAsCredentialHelper", configureCredentialHelper);
  }
}
