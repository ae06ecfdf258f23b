/*
 * Owns the application's persistent settings stores, opens them all from the settings directory in
 * the constructor, and writes them back through flush and saveAll. Each store gets the
 * dirtyNotifier inherited from DebouncedFlusher, and most also get the caller's failedPaths set;
 * the password file's path is added to that set here when it cannot be read. The password store
 * opens first because GlobalSettings and three later stores take it. Most getters return a store
 * after a null check that throws IllegalStateException. start is run by callers after
 * construction, and saveAll forces a full write, ending with the password file.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppModel extends DebouncedFlusher {
    private static final Logger2 log = Log.getLogger("norterex.settings");
    /**
     * Read once when the class is initialized, so later changes to the property are not seen here;
     * on Windows, true lets createPathVariables add a drive variable.
     */
    private static final boolean portableMode = new PortablePathSetting().getValueSynchronized();
    /**
     * Also read once at class initialization; when true, the constructor drops repositories whose
     * directory no longer exists, before the repository storage opens.
     */
    private static final boolean featureEnabled = new RemoveMissingRepositoriesProperty().getValueSynchronized();
    /**
     * Session-only registry: it is created with each model, and flush never saves it.
     */
    private final ChangeRegistry sessionState = new ChangeDispatcher();
    /**
     * Install locations, kept so start can refresh the tool registry from them after construction.
     */
    private final AppPaths installInfo;
    private final GlobalSettings settings;
    private final StandardActionsSettings historyStore;
    private final AcceleratorsConfig remoteStore;
    private final RepositoryLocator workspace;
    private final BackupStore backups;
    private final RepositoryStorage userStore;
    private final UiConfig bookmarks;
    private final UiState hooks;
    private final PersistentCredentialStore devOpsConfig;
    /**
     * The password file is shared with GlobalSettings, the DevOps credential store, the hosting
     * catalog and the credential file store; flush never writes it, and only saveAll does.
     */
    private final PasswordStoreFile passwordStore;
    private final CredentialFileStore fileIndex;
    /**
     * Package-private, unlike the other stores, so code in this package can reach it without
     * getRepoCatalog.
     */
    final HostingProviders repoCatalog;
    private final PersistentNotificationFilter notifications;
    private final ToolRegistry backupScheduler;
    private final UsageStats updater;
    /**
     * A lambda built in the constructor, so the license type is looked up again on every call.
     */
    private final HasLicenseType license;
    /**
     * Turns ready once the stored passwords have been read, so background fetches may authenticate.
     */
    private final ConnectivityState remoteStates = new ConnectivityState();

    public AppModel(Set failedPaths, AppPaths paths, @Nullable ActivationManager activationManager) {
        this.installInfo = paths;
        SettingsOwner installVariables = createInstallVariables(paths);
        Path settingsPath = paths.getSettingsPath();
        // A file that cannot be read still yields a usable empty store, and its path goes into
        // failedPaths.
        this.passwordStore = this.openPasswordStore(settingsPath.resolve("passwords"), failedPaths);
        this.settings = GlobalSettings.create(settingsPath, this.dirtyNotifier, installVariables, paths, this.passwordStore, failedPaths);
        // Creates the machine id if the settings hold none yet; the returned value is not used
        // here.
        this.settings.getOrCreateMachineId();
        this.historyStore = StandardActionsSettings.create(settingsPath, this.dirtyNotifier, failedPaths);
        this.remoteStore = AcceleratorsConfig.create(settingsPath, this.dirtyNotifier, failedPaths);
        this.workspace = RepositoryLocator.create(settingsPath, this.dirtyNotifier, failedPaths);
        // Runs right after the locator loads and before RepositoryStorage opens, and only when the
        // static feature flag is true.
        pruneMissingDirectories(this.workspace);
        // RepositoryStorage gets its own variable set, which holds the user home and, in portable
        // mode, the drive root. It does not get the install variables that GlobalSettings
        // received.
        this.userStore = RepositoryStorage.open(settingsPath, this.dirtyNotifier, createPathVariables(paths), failedPaths);
        this.backups = BackupStore.create(settingsPath, this.dirtyNotifier);
        this.bookmarks = UiConfig.create(settingsPath, this.dirtyNotifier, failedPaths);
        this.hooks = UiState.create(settingsPath, this.dirtyNotifier, failedPaths);
        this.devOpsConfig = PersistentCredentialStore.create(settingsPath.resolve("devops.yml"), this.dirtyNotifier, this.passwordStore, failedPaths);
        // Read once and shared by the activation manager and every hosting provider built below.
        ProxySettings proxySettings = this.settings.getProxySettings();
        if (activationManager != null) {
            // The email is supplied lazily: the git executable is queried only when the activation
            // manager calls the supplier.
            activationManager.initialize(() -> GitExecutable.getUserEmail(this.settings.getGitSettings().getExecutable()), this.settings.getListSettings(), proxySettings);
        }

        // Each getType call asks the activation manager for a fresh license view; with no manager,
        // the answer is always nonCommercial.
        this.license = () -> {
            if (activationManager == null) {
                return LicenseType.nonCommercial;
            }
            else {
                return activationManager.createLicenseView().getType();
            }
        };
        // Adapter over this model, passed to eight of the twelve providers; the Assembla,
        // Beanstalk, Codebase and Unfuddle providers take only the proxy settings.
        CatalogFingerprintStore settingsAdapter = new CatalogFingerprintStore(this);
        // Loaded before the providers because both GitHub providers and the hosting catalog take
        // it.
        this.updater = UsageStats.load(paths, this.dirtyNotifier, failedPaths);
        // Registers the twelve provider instances and the license view with HostingProviders
        // before HostingProviders.create loads the catalog on the next line.
        HostingProviders.init(this.license, GitHubHosting.create(proxySettings, this.license, settingsAdapter, this.updater), GitHubEnterpriseHosting.create(proxySettings, this.license, settingsAdapter, this.updater), BitbucketHosting.create(proxySettings, settingsAdapter), BitbucketServerProvider2.create(proxySettings, this.license, settingsAdapter), GitLabProvider2.create(proxySettings, this.license, settingsAdapter), GitLabSelfHostedProvider.create(proxySettings, this.license, settingsAdapter), AzureProvider2.create(proxySettings, this.license, settingsAdapter), OnPremiseServerType.create(proxySettings, this.license, settingsAdapter), AssemblaProvider.create(proxySettings), BeanstalkProvider.create(proxySettings), CodebaseProvider.create(proxySettings), UnfuddleClient.createProvider(proxySettings));
        this.repoCatalog = HostingProviders.create(settingsPath, this.dirtyNotifier, this.passwordStore, this.updater, failedPaths);
        this.fileIndex = CredentialFileStore.create(settingsPath, this.dirtyNotifier, this.passwordStore, failedPaths);
        this.backupScheduler = ToolRegistry.create(settingsPath, this.dirtyNotifier, failedPaths);
        // The tool registry is scoped by the git settings and install paths; start refreshes its
        // tools later.
        this.backupScheduler.setToolScope(new GitEnvironmentProperties(this.settings, paths));
        this.notifications = PersistentNotificationFilter.create(settingsPath, this.dirtyNotifier, failedPaths);
        // The date is formatted in the JVM's default time zone.
        log.info("First used on " + (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(this.settings.getFirstUsedTime())));
        String upgradedFrom = this.settings.getUpgradedFromVersion();
        if (upgradedFrom != null) {
            log.info("Settings were upgraded from: " + upgradedFrom);
        }
        else {
            log.info("Settings were not upgraded before");
        }

        // Called last, once every field that flush reads has been assigned.
        this.markDirty();
    }

    @Override
    public void flush(boolean force) {
        this.remoteStore.save(force);
        this.devOpsConfig.save(force);
        this.fileIndex.save(force);
        this.repoCatalog.save(force);
        this.notifications.save(force);
        this.settings.save(force);
        this.historyStore.save(force);
        this.userStore.save(force);
        this.workspace.save(force);
        this.backups.save(force);
        this.backupScheduler.save(force);
        this.updater.save(force);
        this.bookmarks.save(force);
        this.hooks.save(force);
    }

    @NotNull
    public GlobalSettings getSettings() {
        GlobalSettings value = this.settings;
        if (value == null) {
            throwNullViolation(0);
        }

        return value;
    }

    public StandardActionsSettings getHistoryStore() {
        return this.historyStore;
    }

    @NotNull
    public ChangeRegistry getSessionState() {
        ChangeRegistry value = this.sessionState;
        if (value == null) {
            throwNullViolation(1);
        }

        return value;
    }

    @NotNull
    public RepositorySettingsRegistry getCredentials() {
        // Both credential getters read from the repository storage rather than from a field of
        // their own.
        RepositorySettingsRegistry value = this.userStore.getDefaultFileName();
        if (value == null) {
            throwNullViolation(2);
        }

        return value;
    }

    @NotNull
    public PushSettings getDefaultCredentials() {
        PushSettings value = this.userStore.getPushMultiRootSettings();
        if (value == null) {
            throwNullViolation(3);
        }

        return value;
    }

    @NotNull
    public UiConfig getBookmarks() {
        UiConfig value = this.bookmarks;
        if (value == null) {
            throwNullViolation(4);
        }

        return value;
    }

    @NotNull
    public PasswordStore getPasswordStore() {
        PasswordStore value = this.passwordStore;
        if (value == null) {
            throwNullViolation(5);
        }

        return value;
    }

    @NotNull
    public HostingProviders getRepoCatalog() {
        HostingProviders value = this.repoCatalog;
        if (value == null) {
            throwNullViolation(6);
        }

        return value;
    }

    @NotNull
    public NotificationFilter getNotifications() {
        PersistentNotificationFilter value = this.notifications;
        if (value == null) {
            throwNullViolation(7);
        }

        return value;
    }

    @NotNull
    public UiState getHooks() {
        UiState value = this.hooks;
        if (value == null) {
            throwNullViolation(8);
        }

        return value;
    }

    @NotNull
    public CredentialStore getDevOpsConfig() {
        PersistentCredentialStore value = this.devOpsConfig;
        if (value == null) {
            throwNullViolation(9);
        }

        return value;
    }

    /**
     * Returns the same object as getDevOpsConfig, typed as StringValue instead.
     */
    @NotNull
    public StringValue getDevOpsInfo() {
        PersistentCredentialStore value = this.devOpsConfig;
        if (value == null) {
            throwNullViolation(10);
        }

        return value;
    }

    @NotNull
    public KeyValueStore getHookOutput() {
        // Fetched from the UI state store on every call, so a null there throws with index 11.
        KeyValueStore value = this.hooks.getJiraVersionResolver();
        if (value == null) {
            throwNullViolation(11);
        }

        return value;
    }

    /**
     * Returns the tool registry held in backupScheduler, while getBackupScheduler returns the
     * backups store.
     */
    @NotNull
    public ToolRegistry getBackups() {
        ToolRegistry value = this.backupScheduler;
        if (value == null) {
            throwNullViolation(12);
        }

        return value;
    }

    @NotNull
    public RepositoryLocator getWorkspace() {
        RepositoryLocator value = this.workspace;
        if (value == null) {
            throwNullViolation(13);
        }

        return value;
    }

    @NotNull
    public MutableRegistry getBackupScheduler() {
        BackupStore value = this.backups;
        if (value == null) {
            throwNullViolation(14);
        }

        return value;
    }

    /**
     * The per-repository state store (last fetch, ahead/behind) that fetch, pull and sync update;
     * the same store as getBackupScheduler().
     */
    @NotNull
    public MutableRegistry getRemoteSettings() {
        return this.getBackupScheduler();
    }

    @NotNull
    public HasLicenseType getLicense() {
        HasLicenseType value = this.license;
        if (value == null) {
            throwNullViolation(15);
        }

        return value;
    }

    @NotNull
    public AcceleratorsConfig getRemoteStore() {
        AcceleratorsConfig value = this.remoteStore;
        if (value == null) {
            throwNullViolation(16);
        }

        return value;
    }

    /**
     * Not run by the constructor; it refreshes the tool registry from the install paths stored at
     * construction.
     */
    public void start() {
        this.backupScheduler.refreshTools(this.installInfo);
    }

    @NotNull
    public CredentialFileStore getFileIndex() {
        CredentialFileStore value = this.fileIndex;
        if (value == null) {
            throwNullViolation(17);
        }

        return value;
    }

    @NotNull
    public UsageStats getUsageStats() {
        UsageStats value = this.updater;
        if (value == null) {
            throwNullViolation(18);
        }

        return value;
    }

    @NotNull
    public ConnectivityState getRemoteStates() {
        return this.remoteStates;
    }

    /**
     * Synchronized, so concurrent saveAll calls on one model run one after another.
     */
    public synchronized void saveAll() {
        log.info("writing all...");
        // Prunes the repository storage against the workspace before anything is saved, so the
        // pruned state is what gets written.
        this.userStore.removeObsoleteRoots(this.workspace);
        // passwordStore.flush and savePassphrases run before the forced store flush, and the
        // password file itself is written last.
        this.passwordStore.flush();
        this.fileIndex.savePassphrases();
        this.flush(true);

        try {
            this.passwordStore.write();
            log.info("...done");
        }
        catch (Exception e) {
            log.error("error writing the password store", e);
        }

    }

    /**
     * "~" always maps to the user home; "${drive.root}" is added only on Windows in portable mode
     * with a drive-letter install path.
     */
    private SettingsOwner createPathVariables(AppPaths paths) {
        PathFormatter variables = new PathFormatter();
        variables.addMapping("~", SystemProperties.userHome);
        if (Platform2.isWindows() && portableMode) {
            String installDir = PathUtils.getAbsolutePath(paths.getInstallDir());
            // Needs a drive-letter path such as "C:\\Apps\\NorteRex"; the length check rejects a
            // bare root like "C:\\", and letters are lower-cased before the a..z range test.
            if (installDir.length() > 4 && RangeUtils.isInRange(97L, (long)Character.toLowerCase(installDir.charAt(0)), 122L) && installDir.charAt(1) == ':') {
                // For "D:\\tools\\sg" the value becomes "D:", the drive prefix of the install
                // path.
                variables.addMapping("${drive.root}", installDir.substring(0, 2));
            }
        }

        return variables;
    }

    /**
     * Never returns null on an IOException: the result is an empty store bound to the same path.
     * Other exceptions propagate.
     */
    private PasswordStoreFile openPasswordStore(Path path, Set failedPaths) {
        try {
            return PasswordStoreFile.load(path);
        }
        catch (IOException e) {
            failedPaths.add(path);
            return PasswordStoreFile.createEmpty(path);
        }
    }

    /**
     * The locator must not be null; a null throws IllegalArgumentException for argument 0 through
     * index 19.
     */
    private static void pruneMissingDirectories(@NotNull RepositoryLocator locator) {
        if (locator == null) {
            throwNullViolation(19);
        }

        if (featureEnabled) {
            // The missing repositories are collected first and removed as one change, so the set
            // is not changed while it is iterated.
            Set<RepositoryListEntry> missing = new HashSet<>();
            for (RepositoryListEntry repository : (Set<RepositoryListEntry>) locator.getRepositories()) {
                // Files.isDirectory is false both for a path that no longer exists and for a plain
                // file, so either case is collected.
                if (!Files.isDirectory(repository.getAbsolutePath())) {
                    missing.add(repository);
                }
            }
            // Also called when nothing is missing, with an empty first set.
            locator.removeAll(missing, Collections.emptySet());
        }
    }

    /**
     * Variables usable in global settings; "${norterex.app}" exists only when a macOS app
     * directory is known.
     */
    private static SettingsOwner createInstallVariables(AppPaths paths) {
        PathFormatter variables = new PathFormatter();
        variables.addMapping("${norterex.install}", paths.getInstallDir());
        variables.addMapping("${norterex.settings}", paths.getSettingsPath());
        Path macAppDir = paths.getMacAppDir();
        if (macAppDir != null) {
            variables.addMapping("${norterex.app}", macAppDir);
        }

        // The home mapping is added after the install variables; GlobalSettings receives this set.
        variables.addMapping("~", SystemProperties.userHome);
        return variables;
    }

    // Throws the exception for a violated @NotNull contract.
    private static void throwNullViolation(int index) {
        // Index 19 comes from pruneMissingDirectories and yields
        // IllegalArgumentException("Argument 0 for @NotNull parameter must not be null"); every
        // other index yields IllegalStateException with no argument.
        String message;
        switch (index) {
            case 19:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
            default:
                message = "@NotNull method must not return null";
        }

        int argCount;
        switch (index) {
            case 19:
                argCount = 1;
                break;
            default:
                argCount = 0;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            // There is no break here: after setting the argument, index 19 falls through to the
            // shared format-and-throw code.
            case 19:
                args[0] = "0";
            default:
                String text = String.format(message, args);
                RuntimeException exception;
                switch (index) {
                    case 19:
                        exception = new IllegalArgumentException(text);
                        break;
                    default:
                        exception = new IllegalStateException(text);
                }

                // Always throws, so the method never returns normally.
                throw exception;
        }
    }
}
