package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Everything the blame window needs from the hosting application; every getter is declared
 * non-null.
 */
public interface BlameHost {
    @NotNull
    FrameManager getFrameManager();

    @NotNull
    Executor getExecutor();

    @NotNull
    DateFormatFactory getDisplayContext();

    @NotNull
    UiState getUiState();

    @NotNull
    LayoutPreferences getVisibilityState();

    @NotNull
    UpdateSettings getUpdateSettings();

    @NotNull
    NotificationService getNotificationService();

    @NotNull
    GravatarCache getGravatarCache();

    @NotNull
    ManagerProvider getManagerProvider();

    @NotNull
    ChangeRegistry getChangeRegistry();

    /**
     * The pool that opens the repository trees the blame window reads and closes them again.
     */
    @NotNull
    RepositoryTreeFactory getTreeProvider();

    /**
     * Unlike the getters, this opens a new tree for the given path each time it is called.
     */
    @NotNull
    TreeChecker openTree(@NotNull Path location, @NotNull ShellScope shellScope);

    @NotNull
    UsageTimestamps getUsageTimestamps();

    @NotNull
    CompareExecutorContext getCompareContext();

    /**
     * Opens the repository clients and Git environments that the blame window reads with.
     */
    @NotNull
    ClientEnvironmentFactory getEnvironmentFactory();

    /**
     *
     * Proxy Settings
     *
     */
    @NotNull
    ProxySettings getProxySettings();

    /**
     *
     * Automatic restart
     *
     */

    @NotNull
    AppRestarter getAppRestarter();

    @NotNull
    AppPaths getAppPaths();

    @NotNull
    LicenseState getLicenseState();

    @NotNull
    DistributedReviewSession getDistributedReviewSession();

    @NotNull
    ReportInfo getReportInfo();

    @NotNull
    UndoEvent getUndoEvent();

    @NotNull
    CompareSettingsHolder getSettingsHolder();

    @NotNull
    DiffPreferences getDiffPreferences();

    @NotNull
    LogWindowOpener getChangeHandler();

    @NotNull
    UsageStats getUsageStats();

    @NotNull
    ActionNamer getActionNamer();

    /**
     * The editor factory of the blame windows' text views; a registered view follows the font and
     * text settings until it is unregistered.
     */
    @NotNull
    EditorFactory getListenerRegistry();

    /**
     * The application's status line, which tells what a background task of a blame window does.
     */
    @NotNull
    TextSink getStatusSink();

    /**
     * The stored layout of the annotate window's panels.
     */
    @NotNull
    default StringSetting getViewSettings() {
        return getUiState().getAnnotateLayout().getLayout();
    }
}
