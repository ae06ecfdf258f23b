package com.miratra.norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.AboutDialogOpener;
import norterex.ActionContext2;
import norterex.ActionNamer;
import norterex.ActionRegistry2;
import norterex.AppModel;
import norterex.AppPaths;
import norterex.AppRestarter;
import norterex.BackgroundTaskTracker;
import norterex.CacheProvider;
import norterex.ChangeCallback;
import norterex.ChangeHandler2;
import norterex.ChangeRegistry;
import norterex.ClientEnvironmentFactory;
import norterex.ClientEnvironmentFactory2;
import norterex.CloneController;
import norterex.CommandContext;
import norterex.CommitMessages;
import norterex.CompareOptions3;
import norterex.CredentialPrompter;
import norterex.CredentialStore;
import norterex.DateFormatFactory;
import norterex.DateFormatProvider;
import norterex.DefaultCredentialUiRegistry;
import norterex.DevOpsContext;
import norterex.DiffPreferences;
import norterex.DisplayManager;
import norterex.DistributedReviewSession;
import norterex.EdtExecutor;
import norterex.EditorContext;
import norterex.EditorPair;
import norterex.ErrorReporter;
import norterex.EvaluationReminder;
import norterex.FileMonitor;
import norterex.FingerprintStore;
import norterex.FrameManager;
import norterex.GitSettings;
import norterex.GlobalSettings;
import norterex.GlobalStashSettingsProvider;
import norterex.GraphSettings;
import norterex.GravatarCache;
import norterex.HasLicenseType;
import norterex.HostingProviders;
import norterex.IdleTaskScheduler;
import norterex.LayoutPreferences;
import norterex.LicenseInfo;
import norterex.LicenseState;
import norterex.LockingRepositoryOpener;
import norterex.MainFrameDisplayer;
import norterex.ManagerProvider;
import norterex.MutableRegistry;
import norterex.NotificationService;
import norterex.Preferences;
import norterex.PreferencesDialogOpener;
import norterex.ProjectEnvironment;
import norterex.ProxySettings;
import norterex.RepoPaths;
import norterex.ReportInfo;
import norterex.RepositoryLocator;
import norterex.RepositoryOpenContext;
import norterex.RepositoryOpener;
import norterex.RepositoryOpener3;
import norterex.RepositoryPool;
import norterex.RepositorySettings;
import norterex.RepositoryStore;
import norterex.ResetHelper;
import norterex.ReviewLicenseInfo;
import norterex.ReviewStorage;
import norterex.ServiceHub;
import norterex.SettingsHolder2;
import norterex.ShellScope;
import norterex.StashSettings2;
import norterex.SupportReportTask;
import norterex.SystemPropertyStore;
import norterex.ToolRegistry;
import norterex.TreeStateFactory;
import norterex.UiState;
import norterex.UndoEvent;
import norterex.UpdateSettings;
import norterex.UsageStats;
import norterex.UsageTimestamps;
import norterex.WindowActionSource;

/**
 * The running application: builds the services of one NorteRex process once, from the model,
 * paths and executor that the launcher prepared, and hands them out to the windows, views and
 * actions. Services that several callers know under different names are the same instance.
 */
public final class NorteRexApplication implements AppContext {

	private final AppPaths appPaths;
	private final DistributedReviewSession distributedReviewSession;
	private final SystemPropertyStore systemProperties;
	/**
	 * The application model; named so because the editor context reads it as the project.
	 */
	final AppModel project;
	private final NotificationService notificationService;
	final Executor executor;
	private final FileMonitor fileMonitor;

	private final GlobalSettings settings;
	private final UiState uiState;
	private final ActionRegistry2 actionRegistry;
	final ManagerProvider managerProvider;
	private final ReviewLicenseInfo reviewLicense;
	/**
	 * The menu helpers of all views; its stash builder is the editor's file menu.
	 */
	final ServiceHub menuBuilder;
	final FrameManager frameManager;
	private final AppRestarter appRestarter;
	private final GravatarCache gravatarCache;
	private final IdleTaskScheduler idleTaskScheduler;
	private final BackgroundTaskTracker backgroundTaskTracker;
	/**
	 * Text panes' settings bridge; it is both the editor factory and the search settings holder.
	 */
	final PreferencesBridge editorFactory;
	private final MainFrameDisplayer mainFrameDisplayer;
	private final PreferencesDialogOpener preferencesDialogOpener;
	private final ReviewStorage reviewStorage;
	private final CommitMessages commitMessages;
	private final AboutDialogOpener aboutDialogOpener;
	private final CloneController cloneController;
	private final RepositoryOpener repositoryOpener;
	private final EditorContext editorContext;
	private final WindowActionSource windowActions;
	private final RepositoryPool repositoryPool;
	private final CredentialPrompter credentialPrompter;
	private final DevOpsContext devOpsContext;

	public NorteRexApplication(
			@NotNull AppPaths appPaths,
			@NotNull DistributedReviewSession distributedReviewSession,
			@NotNull SystemPropertyStore systemProperties,
			@NotNull AppModel appModel,
			@NotNull NotificationService notificationService,
			int commandServerPort,
			@NotNull Map environment,
			@NotNull Executor executor,
			@NotNull FileMonitor fileMonitor,
			boolean simplifiedChinese,
			@NotNull ErrorReporter errorReporter,
			@NotNull Display display) {
		this.appPaths = appPaths;
		this.distributedReviewSession = distributedReviewSession;
		this.systemProperties = systemProperties;
		this.project = appModel;
		this.notificationService = notificationService;
		this.executor = executor;
		this.fileMonitor = fileMonitor;

		settings = appModel.getSettings();
		uiState = appModel.getHooks();

		actionRegistry = new ActionRegistry2(appModel);
		managerProvider = actionRegistry;
		// Asked on every call, so a license change is seen at once.
		reviewLicense = () -> distributedReviewSession.createLicenseView().isDistributedReviewsEnabled();
		menuBuilder = new ServiceHub(reviewLicense, actionRegistry.getActionMap());

		// Before the frame manager, whose exit handler may build the menu bar with these actions.
		windowActions = new WindowMenuActions(this);
		// The menu builder is the exit handler of the frames and builds the application menu bar.
		// Frame manager and avatar cache talk to the display, so they are built on the SWT thread.
		frameManager = (FrameManager)DisplayManager.syncCall(() -> new FrameManager(
			new ContextMenuBuilder(this, menuBuilder.getHistory().getActions()),
			uiState.getBounds(),
			display));
		appRestarter = createServerContext(appPaths, commandServerPort, frameManager);
		// Each opened frame is checked for a due evaluation reminder.
		frameManager.addFrameListener(new ShellStartupHandler(
			new EvaluationReminder(distributedReviewSession, notificationService, executor, appRestarter)));

		gravatarCache = (GravatarCache)DisplayManager.syncCall(() -> new GravatarCache(settings.getProxySettings(), display, appPaths));
		idleTaskScheduler = new IdleTaskScheduler(executor);
		backgroundTaskTracker = new BackgroundTaskTracker();
		editorFactory = new PreferencesBridge(executor, settings.getTextComponentSettings(), appModel.getSessionState());
		credentialPrompter = new DefaultCredentialUiRegistry();

		// The repository pool reads the Git configuration through the executable configured at
		// the time of each read.
		IndexCache indexCache = new IndexCache(appModel.getWorkspace());
		repositoryPool = new RepositoryPool(() -> settings.getGitSettings().getExecutable(), indexCache, indexCache);

		mainFrameDisplayer = new MainFrameDisplayer(this);
		preferencesDialogOpener = new PreferencesDialogOpener(this);
		reviewStorage = new ReviewStorage(settings.getGitSettings());
		commitMessages = new CommitMessages(appModel.getCredentials());
		aboutDialogOpener = new AboutDialogOpener(appPaths, distributedReviewSession, executor, appRestarter);
		cloneController = new CloneController(mainFrameDisplayer, this, uiState.getLogState(), appModel.getRepoCatalog(), () -> executor);
		repositoryOpener = new RepositoryOpener(appModel, this, uiState.getLogState(), mainFrameDisplayer, reviewStorage);
		editorContext = new ComponentProvider(this);
		devOpsContext = new DevOpsContext() {
			@NotNull
			@Override
			public CredentialStore getCredentialStore() {
				return project.getDevOpsConfig();
			}

			@NotNull
			@Override
			public HasLicenseType getLicenseType() {
				return project.getLicense();
			}

			@NotNull
			@Override
			public ProxySettings getProxySettings() {
				return settings.getProxySettings();
			}

			@Override
			public Executor getExecutor() {
				return executor;
			}
		};
	}

	/**
	 * The restarter that restarts this installation; the new process's bootloader waits for the
	 * command server on the given port to go away.
	 */
	@NotNull
	static AppRestarter createServerContext(@NotNull AppPaths appPaths, int commandServerPort, FrameManager frameManager) {
		return new NorteRexScriptLauncher(appPaths, frameManager, commandServerPort);
	}

	// ---------------------------------------- Launcher ----------------------------------------

	@NotNull
	public MainFrameDisplayer getRepositoryOpener() {
		return mainFrameDisplayer;
	}

	@NotNull
	public CredentialPrompter getHttpCredentialsHandler() {
		return credentialPrompter;
	}

	@NotNull
	public BackgroundTaskTracker getBackgroundTaskTracker() {
		return backgroundTaskTracker;
	}

	@NotNull
	WindowActionSource getWindowActions() {
		return windowActions;
	}

	@NotNull
	public Path getInstallationDirectory() {
		return appPaths.getInstallDir();
	}

	/**
	 * Starts the model, which looks for the external tools, once the windows are about to open.
	 */
	public void onStartupFinished(Boolean updateCheckExists) {
		project.start();
	}

	public void dispose() {
		fileMonitor.dispose();
	}

	// ---------------------------------------- Services ----------------------------------------

	@NotNull
	@Override
	public Executor getExecutor() {
		return executor;
	}

	@NotNull
	@Override
	public Executor executor() {
		return executor;
	}

	@NotNull
	@Override
	public AppModel getAppModel() {
		return project;
	}

	@NotNull
	@Override
	public AppModel getModel() {
		return project;
	}

	@NotNull
	@Override
	public AppPaths getAppPaths() {
		return appPaths;
	}

	@NotNull
	@Override
	public AppPaths getEnvironmentContext() {
		return appPaths;
	}

	@NotNull
	@Override
	public SystemPropertyStore getSystemProperties() {
		return systemProperties;
	}

	@NotNull
	@Override
	public DistributedReviewSession getDistributedReviewSession() {
		return distributedReviewSession;
	}

	@NotNull
	@Override
	public NotificationService getNotificationService() {
		return notificationService;
	}

	@NotNull
	@Override
	public NotificationService getNotifications() {
		return notificationService;
	}

	@NotNull
	@Override
	public FileMonitor getFileMonitor() {
		return fileMonitor;
	}

	@NotNull
	@Override
	public FrameManager getFrameManager() {
		return frameManager;
	}

	@NotNull
	@Override
	public FrameManager getFrameContext() {
		return frameManager;
	}

	@NotNull
	@Override
	public FrameManager getRootFrame() {
		return frameManager;
	}

	@NotNull
	@Override
	public FrameManager windowDialogs() {
		return frameManager;
	}

	@NotNull
	@Override
	public AppRestarter getAppRestarter() {
		return appRestarter;
	}

	@NotNull
	@Override
	public GlobalSettings getGlobalSettings() {
		return settings;
	}

	@NotNull
	@Override
	public DateFormatFactory getDisplayContext() {
		return settings;
	}

	@NotNull
	@Override
	public DateFormatFactory getFormatter() {
		return settings;
	}

	@NotNull
	@Override
	public DateFormatFactory getReviewContextProvider() {
		return settings;
	}

	@NotNull
	@Override
	public DateFormatProvider getRepositoryManager() {
		return settings.getDateFormatSettings();
	}

	@NotNull
	@Override
	public DateFormatProvider getReviewSettings() {
		return settings.getDateFormatSettings();
	}

	@NotNull
	@Override
	public ReportInfo getReportInfo() {
		return settings;
	}

	@NotNull
	@Override
	public ReportInfo getTestSource() {
		return settings;
	}

	@NotNull
	@Override
	public GitSettings getGitSettings() {
		return settings.getActionSettings();
	}

	@NotNull
	@Override
	public GitSettings gitSettings() {
		return settings.getActionSettings();
	}

	@NotNull
	@Override
	public StashSettings2 getGlobalStashSettings() {
		return settings.getActionSettings().getStashOptions();
	}

	@NotNull
	@Override
	public GlobalStashSettingsProvider getHistoryProvider() {
		return settings.getActionSettingsSupplier();
	}

	@NotNull
	@Override
	public GraphSettings getGraphSettings() {
		return settings.getLogSettings();
	}

	@NotNull
	@Override
	public GraphSettings getTreeModel() {
		return settings.getLogSettings();
	}

	@NotNull
	@Override
	public ProxySettings getProxySettings() {
		return settings.getProxySettings();
	}

	@NotNull
	@Override
	public ProxySettings getCommandQueue() {
		return settings.getProxySettings();
	}

	@NotNull
	@Override
	public UpdateSettings getUpdateSettings() {
		return settings.getUpdateCheck();
	}

	@NotNull
	@Override
	public UsageTimestamps getUsageTimestamps() {
		return settings.getVcsRecords();
	}

	@NotNull
	@Override
	public LicenseState getLicenseState() {
		return settings.getListSettings();
	}

	@NotNull
	@Override
	public UndoEvent getUndoEvent() {
		return settings.getTextComponentSettings();
	}

	@NotNull
	@Override
	public SettingsHolder2 getSettingsHolder() {
		return settings.getDefaultViewSettings();
	}

	@NotNull
	@Override
	public CompareOptions3 getOutputSettings() {
		return settings.getDefaultViewSettings().getSettings();
	}

	@NotNull
	@Override
	public DiffPreferences getDiffPreferences() {
		return settings.getDeepGitSettings();
	}

	@NotNull
	@Override
	public TreeStateFactory getTreeStateFactory() {
		return settings.getUiSettings();
	}

	@NotNull
	@Override
	public UiState getUiState() {
		return uiState;
	}

	@NotNull
	@Override
	public UiState getTagManager() {
		return uiState;
	}

	@NotNull
	@Override
	public UiState getRepository() {
		return uiState;
	}

	@NotNull
	@Override
	public Preferences getPreferences() {
		return uiState.getTreeState();
	}

	@NotNull
	@Override
	public LayoutPreferences getVisibilityState() {
		return uiState.getDeepGitUiConfiguration();
	}

	@NotNull
	@Override
	public EditorPair getEditorPair() {
		return uiState.getColumnLayout();
	}

	@NotNull
	@Override
	public HostingProviders getSettingsStore() {
		return project.getRepoCatalog();
	}

	@NotNull
	@Override
	public HostingProviders getCommitSet() {
		return project.getRepoCatalog();
	}

	@NotNull
	@Override
	public FingerprintStore getOAuthProvider() {
		return project.getRepoCatalog();
	}

	@NotNull
	@Override
	public HasLicenseType getStatusCache() {
		return project.getLicense();
	}

	@NotNull
	@Override
	public UsageStats getUsageStats() {
		return project.getUpdater();
	}

	@NotNull
	@Override
	public UsageStats getNotifier() {
		return project.getUpdater();
	}

	@NotNull
	@Override
	public ChangeRegistry getChangeRegistry() {
		return project.getSessionState();
	}

	@NotNull
	@Override
	public MutableRegistry getHooks() {
		return project.getBackupScheduler();
	}

	@NotNull
	@Override
	public ToolRegistry tools() {
		return project.getBackups();
	}

	@NotNull
	@Override
	public RepositoryLocator getRepositoryLocator() {
		return project.getWorkspace();
	}

	@NotNull
	@Override
	public RepositorySettings getRepoSettingsFor(@NotNull RepoPaths repoPaths) {
		return project.getCredentials().getOrCreateSettings(repoPaths.getRootPath());
	}

	@NotNull
	@Override
	public ClientEnvironmentFactory getEnvironment() {
		return this;
	}

	@NotNull
	@Override
	public ClientEnvironmentFactory getBranchManager() {
		return this;
	}

	@NotNull
	@Override
	public ActionRegistry2 getActionRegistry() {
		return actionRegistry;
	}

	@NotNull
	@Override
	public ManagerProvider getManagerProvider() {
		return managerProvider;
	}

	@NotNull
	@Override
	public ActionNamer getActionNamer() {
		return actionRegistry.getActionMap();
	}

	@NotNull
	@Override
	public ServiceHub getMenuRegistry() {
		return menuBuilder;
	}

	@NotNull
	@Override
	public ReviewLicenseInfo getLicense() {
		return reviewLicense;
	}

	@NotNull
	@Override
	public ReviewLicenseInfo getReviewLicense() {
		return reviewLicense;
	}

	/**
	 * Built from the current license on every call.
	 */
	@NotNull
	@Override
	public LicenseInfo getSupportHost() {
		return SupportReportTask.buildReport(distributedReviewSession.createLicenseView());
	}

	@NotNull
	@Override
	public GravatarCache getGravatarCache() {
		return gravatarCache;
	}

	@NotNull
	@Override
	public IdleTaskScheduler getIdleTaskScheduler() {
		return idleTaskScheduler;
	}

	@NotNull
	@Override
	public EditorContext editorContext() {
		return editorContext;
	}

	@NotNull
	@Override
	public ChangeHandler2 getChangeHandler() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public ChangeHandler2 getCommitProvider() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public ChangeHandler2 refStore() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public RepositoryOpenContext getNavigator() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public RepositoryOpenContext getOpenContext() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public RepositoryStore repositoryStore() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public ResetHelper resetter() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public PreferencesDialogOpener getPreferencesContext() {
		return preferencesDialogOpener;
	}

	@NotNull
	@Override
	public PreferencesDialogOpener preferencesContext() {
		return preferencesDialogOpener;
	}

	@NotNull
	@Override
	public ReviewStorage getReviewStorage() {
		return reviewStorage;
	}

	@NotNull
	@Override
	public CommitMessages getCommitMessages() {
		return commitMessages;
	}

	@NotNull
	@Override
	public ChangeCallback refController() {
		return commitMessages;
	}

	@NotNull
	@Override
	public AboutDialogOpener getConfirmStore() {
		return aboutDialogOpener;
	}

	@NotNull
	@Override
	public CloneController getSubtreeSettings() {
		return cloneController;
	}

	@NotNull
	@Override
	public RepositoryOpener opener() {
		return repositoryOpener;
	}

	@NotNull
	@Override
	public DevOpsContext getDevOpsContext() {
		return devOpsContext;
	}

	@NotNull
	@Override
	public RepositoryPool getRepositoryPool() {
		return repositoryPool;
	}

	@NotNull
	@Override
	public LockingRepositoryOpener getLockingRepositoryOpener() {
		return repositoryPool;
	}

	@NotNull
	@Override
	public RepositoryOpener3 getRepositoryTarget() {
		return repositoryPool;
	}

	@NotNull
	@Override
	public ActionContext2 createActionEnvironment(@NotNull CommandContext commandContext, @NotNull ClientEnvironmentFactory2 clientFactory, @NotNull ProjectEnvironment environment, @NotNull CacheProvider cacheProvider, @NotNull EdtExecutor edtExecutor, @NotNull ShellScope shellScope) {
		return new ProjectContext(this, commandContext, clientFactory, environment, cacheProvider, shellScope, edtExecutor);
	}
}
