/*
 * Adapts a BlameHost into the ApplicationContext that the blame window reads from. Many getters
 * forward to the host on each call. The constructor builds a few objects once and keeps them: a
 * node factory over the host's tree provider, a change notifier, optional registration commands,
 * an About dialog opener and an update checker. The host must be able to supply its settings,
 * executor and license state when a context is constructed, because the constructor reads them.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameContext implements ApplicationContext {
    private final BlameHost host;
    private final ChangeNotifier workQueue;
    private final NodeFactory fileCache;
    private final BuildInfoProvider repository;
    private final RegisterCommands fileAccess;
    private final AboutDialogOpener statusTracker;
    private final UpdateChecker watcher;

    public BlameContext(BlameHost host, BuildInfoProvider repository) {
        this.host = host;
        // create takes nodes from this factory, which wraps the host's tree provider, while
        // recycle releases each node directly rather than going back through the factory.
        fileCache = new RepositoryNodeFactory(host.getTreeProvider());
        this.repository = repository;

        workQueue = new ChangeNotifier();
        AppPaths appPaths = host.getAppPaths();
        ProxySettings proxySettings = host.getProxySettings();

        //license management is only active for a LicenseManager
        fileAccess =
                 (repository instanceof LicenseManager) ? new RegisterCommands(
                 (LicenseManager) repository,
                 proxySettings,
                 host.getAppRestarter(),
                 host.getExecutor(),
                 host.getFrameManager()
            ) : null
        ;
        // The About dialog is the main window's one, opened on the host's license session.
        statusTracker = new AboutDialogOpener(
                appPaths,
                host.getDistributedReviewSession(),
                host.getExecutor(),
                host.getAppRestarter()
        );

        //update checker
        final LicenseState licenseState = host.getLicenseState();
        // Builds the check parameters from the host's license state, report info, update settings,
        // proxy settings and executor; the literal "sg" is passed unchanged.
        final UpdateCheckParams updateConfig = UpdateChecker3.createChecker(
                licenseState,
                host.getReportInfo(),
                host.getUpdateSettings(),
                proxySettings,
                "sg",
                host.getExecutor()
        );
        // The updater is built last because it needs the parameters above and the same license
        // state object; it reports to a BlameListener bound to this context.
        watcher = UpdateChecker3.createUpdater(new BlameListener(this), host.getAppRestarter(), updateConfig, licenseState);
    }

    @NotNull
    @Override
    public Executor getExecutor() {
        return host.getExecutor();
    }

    @NotNull
    @Override
    public FileContent create(@NotNull Path repositoryPath, @NotNull TreeChecker check) {
        return fileCache.create(repositoryPath, check);
    }

    @Override
    public void recycle(@NotNull FileContent node) {
        // Release is asked of the node itself, so this works on any FileContent and not only on
        // ones made by create.
        node.release();
    }

    @NotNull
    @Override
    public TreeChecker createChecker(@NotNull Path repositoryPath, @NotNull ShellScope shellScope) {
        return host.openTree(repositoryPath, shellScope);
    }

    @NotNull
    @Override
    public DateFormatFactory getDateFormatFactory() {
        return host.getDisplayContext();
    }

    @NotNull
    @Override
    public EditorPair getEditorPair() {
        // The column layout is looked up through getUiState on every call rather than stored in a
        // field.
        return host.getUiState().getColumnLayout();
    }

    @NotNull
    @Override
    public DiffPreferences getDiffPreferences() {
        return host.getDiffPreferences();
    }

    @NotNull
    @Override
    public LayoutPreferences getLayoutPreferences() {
        return host.getVisibilityState();
    }

    @NotNull
    @Override
    public Preferences getPreferences() {
        // Like getEditorPair, this reads the host's UiState anew on each call, here taking its
        // tree state.
        return host.getUiState().getTreeState();
    }

    @NotNull
    @Override
    public NotificationService getNotificationService() {
        return host.getNotificationService();
    }

    @NotNull
    @Override
    public GravatarCache getGravatarCache() {
        return host.getGravatarCache();
    }

    @NotNull
    @Override
    public ChangeNotifier getChangeNotifier() {
        return workQueue;
    }

    @NotNull
    @Override
    public TextDisplaySettings getEditorSettings() {
        // Walks from the settings holder to its current settings on every call instead of keeping
        // a text-settings reference.
        return host.getSettingsHolder().getSettings().getTextSettings();
    }

    @NotNull
    @Override
    public UndoEvent getUndoEvent() {
        return host.getUndoEvent();
    }

    @NotNull
    @Override
    public CompareExecutorContext getCompareExecutorContext() {
        return host.getCompareContext();
    }

    @Nullable
    @Override
    public RegisterCommands getRegisterCommands() {
        // Null unless the provider given to the constructor is a LicenseManager, so callers must
        // handle the null case.
        return fileAccess;
    }

    @NotNull
    @Override
    public BuildInfoProvider getBuildInfoProvider() {
        return repository;
    }

    @NotNull
    public AboutDialogOpener getStatusTracker() {
        return statusTracker;
    }

    @NotNull
    public UpdateChecker getWatcher() {
        return watcher;
    }

    /**
     * Returns the host's proxy settings; BlameView4 uses them to build the URL opener for its
     * update check.
     */
    @NotNull
    public ProxySettings getQueueInfo() {
        return host.getProxySettings();
    }

    @NotNull
    public ActionNamer getActionNamer() {
        return host.getActionNamer();
    }
}
