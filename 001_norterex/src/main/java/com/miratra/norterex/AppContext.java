package com.miratra.norterex;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import norterex.AboutDialogOpener;
import norterex.ActionContext2;
import norterex.ActionOptions;
import norterex.ActionShortcutRegistry;
import norterex.AppModel;
import norterex.AppPaths;
import norterex.ChangeCallback;
import norterex.LogWindowOpener;
import norterex.CacheProvider;
import norterex.ClientContext;
import norterex.RepositoryClientFactory;
import norterex.CloneController;
import norterex.CommandContext;
import norterex.ComparePreferences;
import norterex.DevOpsContext;
import norterex.DocumentFactory;
import norterex.EdtExecutor;
import norterex.FileCompareManager;
import norterex.ClientEnvironmentFactory;
import norterex.CommitMessages;
import norterex.DateFormatFactory;
import norterex.EditorContext;
import norterex.EditorPair;
import norterex.ErrorReporter;
import norterex.FileMonitor;
import norterex.FrameManager;
import norterex.GitSettings;
import norterex.GlobalSettings;
import norterex.GraphSettings;
import norterex.IdleTaskScheduler;
import norterex.LicenseInfo;
import norterex.LockingRepositoryOpener;
import norterex.MutableRegistry;
import norterex.NotificationService;
import norterex.WorkingTreeRootFinder;
import norterex.Preferences;
import norterex.PreferencesDialogOpener;
import norterex.ProjectEnvironment;
import norterex.RepoPaths;
import norterex.ReportInfo;
import norterex.ResetHelper;
import norterex.RepositoryClient;
import norterex.RepositoryLocator;
import norterex.RepositoryOpenContext;
import norterex.RepositoryOpener;
import norterex.RepositoryTreeFactory;
import norterex.RepositoryPool;
import norterex.RepositorySettings;
import norterex.RepositoryStore;
import norterex.ReviewLicenseInfo;
import norterex.ReviewStorage;
import norterex.ServiceHub;
import norterex.ShellScope;
import norterex.StashOptions;
import norterex.SystemPropertyStore;
import norterex.TextFileSupportProvider;
import norterex.ToolRegistry;
import norterex.TreeStateFactory;
import norterex.UpdateChecker;
import norterex.ServiceLocator;
import norterex.BlameHost;
import norterex.ContextFactory;
import norterex.ReviewProjectContext;
import norterex.ViewDependencies;
import norterex.BackgroundTaskTracker;
import norterex.WindowActionSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The services of the running application as the windows, views and actions reach them.
 */
public interface AppContext extends ServiceLocator, ClientEnvironmentFactory, BlameHost, ContextFactory, ReviewProjectContext, ActionOptions, ViewDependencies {
	@NotNull
	ClientContext createClient(boolean quiet, @NotNull ShellScope shellScope);

	@NotNull
	EditorContext editorContext();

	@NotNull
	Executor executor();

	@NotNull
	Set<Path> getAliases();

	@NotNull
	AppModel getAppModel();

	@NotNull
	ClientContext getClientContext(boolean quiet, @NotNull ShellScope shellScope);

	@NotNull
	ClientContext getClientEnvironment(boolean quiet, @NotNull ShellScope shellScope);

	@NotNull
	CommitMessages getCommitMessages();

	@NotNull
	LogWindowOpener getLogWindowOpener();

	@NotNull
	EditorPair getEditorPair();

	@NotNull
	ClientEnvironmentFactory getEnvironment();

	@NotNull
	AppPaths getEnvironmentContext();

	@NotNull
	FileMonitor getFileMonitor();

	@NotNull
	TextFileSupportProvider getFileSupport();

	@NotNull
	BooleanSupplier getFlags();

	@NotNull
	DateFormatFactory getFormatter();

	@NotNull
	FrameManager getFrameContext();

	@NotNull
	GitSettings getGitSettings();

	@NotNull
	GlobalSettings getGlobalSettings();

	@NotNull
	StashOptions getGlobalStashSettings();

	@NotNull
	GraphSettings getGraphSettings();

	@NotNull
	IdleTaskScheduler getIdleTaskScheduler();

	@NotNull
	ReviewLicenseInfo getLicense();

	@NotNull
	LockingRepositoryOpener getLockingRepositoryOpener();

	@NotNull
	AppModel getModel();

	@NotNull
	RepositoryOpenContext getNavigator();

	@NotNull
	NotificationService getNotifications();

	@NotNull
	RepositoryOpenContext getOpenContext();

	@NotNull
	PreferencesDialogOpener getPreferencesContext();

	/**
	 * Resolves a path to the root of the working tree that holds it.
	 */
	@NotNull
	WorkingTreeRootFinder getPathResolver();

	@NotNull
	RepositorySettings getRepoSettingsFor(@NotNull RepoPaths repoPaths);

	@NotNull
	RepositoryLocator getRepositoryLocator();

	@NotNull
	RepositoryPool getRepositoryPool();

	@NotNull
	RepositoryTreeFactory getRepositoryTarget();

	@NotNull
	ReviewStorage getReviewStorage();

	@NotNull
	FrameManager getRootFrame();

	@NotNull
	LicenseInfo getSupportHost();

	@NotNull
	SystemPropertyStore getSystemProperties();

	@NotNull
	ReportInfo getTestSource();

	@NotNull
	UpdateChecker getUpdateChecker();

	/**
	 * Reports what earlier runs left behind, such as crash files of the Java VM.
	 */
	@NotNull
	ErrorReporter getStatusReporter();

	@NotNull
	GitSettings gitSettings();

	@NotNull
	RepositoryClient openClient(@NotNull RepoPaths repoPaths, int priority, boolean quiet, @NotNull ShellScope shellScope);

	@NotNull
	PreferencesDialogOpener preferencesContext();

	@NotNull
	ChangeCallback refController();

	@NotNull
	LogWindowOpener refStore();

	@NotNull
	RepositoryStore repositoryStore();

	@NotNull
	ToolRegistry tools();

	@NotNull
	FrameManager windowDialogs();

	/**
	 * A new context for one frame's actions, bound to the given command context, client factory,
	 * caches and shell.
	 */
	@NotNull
	ActionContext2 createActionEnvironment(@NotNull CommandContext commandContext, @NotNull RepositoryClientFactory clientFactory, @NotNull ProjectEnvironment environment, @NotNull CacheProvider cacheProvider, @NotNull EdtExecutor edtExecutor, @NotNull ShellScope shellScope);

	@NotNull
	ActionShortcutRegistry getActionRegistry();

	/**
	 * Counts the task queues of the open windows; a window adds its queue on opening and removes it on closing.
	 */
	@NotNull
	BackgroundTaskTracker getBackgroundTaskTracker();

	@NotNull
	FileCompareManager getCompareManager();

	@NotNull
	AboutDialogOpener getConfirmStore();

	@NotNull
	DevOpsContext getDevOpsContext();

	/**
	 * Tells binary files from text files for the compare views.
	 */
	@NotNull
	DocumentFactory getFileCacheOther();

	@NotNull
	MutableRegistry getHooks();

	/**
	 * The key-value store of the user interface state.
	 */
	@NotNull
	Preferences getPreferences();

	@NotNull
	ServiceHub getMenuRegistry();

	@NotNull
	ComparePreferences getOutputSettings();

	@NotNull
	CloneController getSubtreeSettings();

	@NotNull
	TreeStateFactory getTreeStateFactory();

	/**
	 * The actions of the window menu.
	 */
	@NotNull
	WindowActionSource getWindowActions();

	@NotNull
	RepositoryOpener opener();

	@NotNull
	ResetHelper resetter();

	/**
	 * The name that window titles show for this instance: the name of the settings directory when
	 * the settings are not at the default location, else null.
	 */
	@Nullable
	default String getInstanceInfo() {
		final AppPaths paths = getAppPaths();
		return paths.isDefaultLocation() ? null : paths.getSettingsPath().getFileName().toString();
	}
}
