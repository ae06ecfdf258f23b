package com.miratra.norterex;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.transport.ssh.RemoteCommandTransport;
import com.miratra.norterex.transport.ssh.SshRemoteCommandTransport;

import norterex.AboutDialogOpener;
import norterex.ActionContext2;
import norterex.ActionNamer;
import norterex.ActionShortcutRegistry;
import norterex.ActivationManager;
import norterex.AppModel;
import norterex.AppPaths;
import norterex.AppRestarter;
import norterex.Assertions;
import norterex.BackgroundTaskTracker;
import norterex.BooleanFlag;
import norterex.BranchRepoContext;
import norterex.BugException;
import norterex.CacheProvider;
import norterex.ChangeCallback;
import norterex.LogWindowOpener;
import norterex.ChangeRegistry;
import norterex.ClientContext;
import norterex.ClientEnvironmentFactory;
import norterex.RepositoryClientFactory;
import norterex.CloneController;
import norterex.CommandContext;
import norterex.CommitMessages;
import norterex.CommitOptions;
import norterex.CompareExecutorContext;
import norterex.ComparePreferences;
import norterex.ComponentFactory;
import norterex.CredentialPrompter;
import norterex.CredentialStore;
import norterex.DateFormatFactory;
import norterex.DateFormatProvider;
import norterex.DebugFlags;
import norterex.DefaultCacheProvider;
import norterex.DefaultCredentialCache;
import norterex.DefaultCredentialUiRegistry;
import norterex.DelegatingEnvironmentProvider;
import norterex.DevOpsContext;
import norterex.DiffPreferences;
import norterex.DisplayManager;
import norterex.DistributedReviewSession;
import norterex.DocumentFactory;
import norterex.EditorContext;
import norterex.EditorPair;
import norterex.EdtExecutor;
import norterex.ErrorReporter;
import norterex.EvaluationReminder;
import norterex.FileCompareManager;
import norterex.FileMonitor;
import norterex.FingerprintStore;
import norterex.FrameManager;
import norterex.GitExecutable;
import norterex.GitExecutableSettings;
import norterex.GitRepository;
import norterex.WorkingTreeRootFinder;
import norterex.GitSettings;
import norterex.GitUser;
import norterex.GlobalSettings;
import norterex.GlobalStashSettingsProvider;
import norterex.GraphSettings;
import norterex.GravatarCache;
import norterex.HasLicenseType;
import norterex.HostingProviders;
import norterex.IdleTaskScheduler;
import norterex.IgnoreFactory;
import norterex.JavaVersion;
import norterex.KeyValueStore;
import norterex.LayoutPreferences;
import norterex.LicenseDetails;
import norterex.LicenseInfo;
import norterex.LicenseState;
import norterex.LockingRepositoryOpener;
import norterex.LogRootSettingsProvider;
import norterex.MainFrameDisplayer;
import norterex.ManagerProvider;
import norterex.MutableRegistry;
import norterex.NorteRexBuild;
import norterex.NotificationService;
import norterex.OperatingSystem;
import norterex.OptionStore;
import norterex.PasswordStore;
import norterex.Preferences;
import norterex.PreferencesDialogOpener;
import norterex.ProjectEnvironment;
import norterex.ProxySettings;
import norterex.RemoteCommandFactory;
import norterex.RepoPaths;
import norterex.ReportInfo;
import norterex.RepositoryListEntry;
import norterex.RepositoryClient;
import norterex.RepositoryLocator;
import norterex.RepositoryOpenContext;
import norterex.RepositoryOpener;
import norterex.RepositoryTreeFactory;
import norterex.RepositoryPool;
import norterex.RepositorySettings;
import norterex.RepositoryStore;
import norterex.ResetHelper;
import norterex.ReviewLicenseInfo;
import norterex.ReviewStorage;
import norterex.ScanCache;
import norterex.ScriptFactory;
import norterex.ServiceHub;
import norterex.ServiceLocator;
import norterex.SettingsHolder;
import norterex.CompareSettingsHolder;
import norterex.ShellScope;
import norterex.StashOptions;
import norterex.StringValue;
import norterex.SupportReportTask;
import norterex.StringUtils;
import norterex.SystemProperties;
import norterex.SystemPropertyStore;
import norterex.EditorFactory;
import norterex.Log;
import norterex.TextFileSupport;
import norterex.TextSink;
import norterex.TextFileSupportProvider;
import norterex.ToolRegistry;
import norterex.TransportContext;
import norterex.TreeChecker;
import norterex.TreeStateFactory;
import norterex.UiState;
import norterex.UndoEvent;
import norterex.UpdateCheckParams;
import norterex.UpdateChecker;
import norterex.UpdateChecker3;
import norterex.UpdateSettings;
import norterex.UsageStats;
import norterex.UsageTimestamps;
import norterex.WindowActionSource;

/**
 * The running application: builds the services of one NorteRex process once, from the model,
 * paths and executor that the launcher prepared, and hands them out to the windows, views and
 * actions. Services that several callers know under different names are the same instance.
 */
public final class NorteRexApplication implements AppContext, WorkingTreeRootFinder {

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
	private final ActionShortcutRegistry actionRegistry;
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
	/**
	 * The Jira and DevOps services; it is also the resolver of the actions.
	 */
	private final SettingsHolder devOpsContext;
	/**
	 * The environment detected from the user's shell, handed to every Git process.
	 */
	private final Map environment;
	private final ContextMenuBuilder menuBarBuilder;
	private final ShellScope rootScope;
	private final SshRemoteCommandTransport sshTransport;
	private final TransportContext transportContext;
	/**
	 * Temp files of the Git commands; its directory is also their working directory outside a
	 * repository.
	 */
	private final norterex.AppContext tempFiles;
	/**
	 * Shared by all Git executables, so only one command at a time verifies the executable.
	 */
	private final BooleanFlag gitVerificationGate;
	private final DelegatingEnvironmentProvider clientFactory;
	private final CacheProvider cacheProvider;
	private final TextFileSupportProvider fileSupport;
	private final FileCompareManager compareManager;
	/**
	 * Files are checked for binary content in their first 8000 characters, as Git does.
	 */
	private final DocumentFactory documentFactory;
	private final UpdateChecker updateChecker;
	/**
	 * Reports the crash files of earlier runs once a window is open.
	 */
	private final ErrorReporter errorReporter;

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
		this.environment = environment;
		this.errorReporter = errorReporter;

		settings = appModel.getSettings();
		uiState = appModel.getHooks();

		actionRegistry = new ActionShortcutRegistry(appModel);
		managerProvider = actionRegistry;
		// Asked on every call, so a license change is seen at once.
		reviewLicense = () -> distributedReviewSession.createLicenseView().isDistributedReviewsEnabled();
		menuBuilder = new ServiceHub(reviewLicense, actionRegistry.getActionMap());

		// Before the frame manager, whose exit handler may build the menu bar with these actions.
		windowActions = new WindowMenuActions(this);
		// The menu builder is the exit handler of the frames and builds the application menu bar.
		// Frame manager and avatar cache talk to the display, so they are built on the SWT thread.
		menuBarBuilder = new ContextMenuBuilder(this, menuBuilder.getHistory().getActions());
		frameManager = (FrameManager)DisplayManager.syncCall(() -> new FrameManager(
			menuBarBuilder,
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
		rootScope = DisplayManager.getPlatformHelper().getRootScope();
		tempFiles = norterex.AppContext.getInstance();
		gitVerificationGate = new BooleanFlag(true);
		// The SSH commands that Git's SSH wrapper forwards, and the askpass and credential-helper
		// callbacks, reach NorteRex through the command server on this port.
		sshTransport = new SshRemoteCommandTransport(executor);
		transportContext = new TransportContext(
			sshTransport,
			settings.getSshSettings(),
			new DefaultCredentialCache(),
			credentialPrompter,
			commandServerPort,
			settings.getProxySettings(),
			executor,
			appPaths,
			notificationService,
			appModel.getUsageStats(),
			appModel.getSessionState(),
			tempFiles);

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
		clientFactory = new DelegatingEnvironmentProvider(this, false, rootScope);
		cacheProvider = new DefaultCacheProvider(clientFactory, this);
		// Reads the Git configuration through the executable configured at the time of each call.
		fileSupport = (context, useAttributeLineEndings, preferGit) -> TextFileSupport.open(
			context,
			useAttributeLineEndings,
			preferGit,
			GitExecutable.getConfig(settings.getGitSettings().getExecutable()));
		documentFactory = new DocumentFactory(8000);
		compareManager = new FileCompareManager(
			settings,
			actionRegistry,
			menuBuilder,
			appModel.getSessionState(),
			frameManager,
			fileSupport,
			documentFactory,
			editorFactory,
			uiState,
			appModel.getBackups(),
			settings.getGitSettings(),
			environment,
			appModel.getUsageStats());
		LicenseDetails license = distributedReviewSession.createLicenseView();
		UpdateCheckParams updateCheckParams = createLicenseContext(distributedReviewSession, settings, simplifiedChinese, executor);
		updateChecker = new UpdateChecker(
			new DateFilteredRule(
				this,
				notificationService,
				appRestarter,
				getNorteRexSite(simplifiedChinese) + "autoupdated?id=" + StringUtils.urlEncode(StringUtils.nullToEmpty(settings.getListSettings().getUid())) + "&build=",
				updateCheckParams,
				NorteRexBuild.getInstance(),
				license),
			updateCheckParams,
			license.getValidUntil(),
			"https://www.vendor.example/updates/norterex/latest-" + NorteRexBuild.getInstance().getDownloadUrl());
		devOpsContext = new SettingsHolder() {
			@NotNull
			@Override
			public KeyValueStore getStore() {
				return project.getHookOutput();
			}

			@NotNull
			@Override
			public StringValue getJqlProperty() {
				return project.getDevOpsInfo();
			}

			@NotNull
			@Override
			public EditorPair getDialogLayouts() {
				return uiState.getColumnLayout();
			}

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

	/**
	 * The parameters of the update check for this build and the license of the activation manager.
	 * The check asks the vendor's site, its Chinese pages for a simplified-Chinese installation as
	 * the purchase links do; the property updateCheck.url replaces that address.
	 */
	@NotNull
	static UpdateCheckParams createLicenseContext(@NotNull ActivationManager activationManager, @NotNull GlobalSettings settings, boolean simplifiedChinese, @NotNull Executor executor) {
		NorteRexBuild build = NorteRexBuild.getInstance();
		String licenseType = String.valueOf(activationManager.createLicenseView().getType());
		String uid = StringUtils.nullToEmpty(settings.getListSettings().getUid());

		StringBuilder sb = new StringBuilder();
		sb.append(getNorteRexSite(simplifiedChinese)).append("autoupdate?type=").append(StringUtils.urlEncode(licenseType));
		sb.append("&version=").append(StringUtils.urlEncode(build.getDownloadUrl()));
		sb.append("&build=").append(build.getBuildNumber());
		sb.append("&os=").append(StringUtils.urlEncode(SystemProperties.osName));
		sb.append("&osv=").append(StringUtils.urlEncode(SystemProperties.osVersion));
		sb.append("&java=").append(StringUtils.urlEncode(JavaVersion.getJavaRuntimeVersion()));
		// Bug traces are reported as on or off, with "debugging-" in front for debug builds.
		sb.append("&bugtraces=").append(DebugFlags.isDebugBuild ? "debugging-" : "").append(settings.isAvailable() ? "on" : "off");
		// The id is added only while the update check flag is off.
		if (!DebugFlags.updateCheckEnabled) {
			sb.append("&id=").append(StringUtils.urlEncode(uid));
		}
		sb.append("&source=sg");

		URL url;
		try {
			url = URI.create(Assertions.requireNotNull(UpdateChecker.getUpdateCheckUrl(sb.toString()))).toURL();
		}
		catch (MalformedURLException e) {
			throw new BugException(e);
		}

		Set<String> keywords = new HashSet<>();
		// Windows is tagged "win"; every other system uses its own name.
		keywords.add(OperatingSystem.current == OperatingSystem.WIN32 ? "win" : OperatingSystem.current.getName());
		keywords.add("update-check-v2");
		keywords.add("build-" + build.getBuildNumber());
		keywords.add("version-" + build.getDownloadUrl());

		return new UpdateCheckParams(
			url,
			build,
			licenseType,
			keywords,
			uid.isEmpty() ? null : uid,
			GitUser.getAuthorEmail(),
			settings.getUpdateCheck(),
			settings.getProxySettings(),
			"checking",
			UpdateChecker3.getUpdateKey(),
			executor);
	}

	/**
	 * The NorteRex pages of the vendor's site, the Chinese ones for a simplified-Chinese
	 * installation.
	 */
	@NotNull
	private static String getNorteRexSite(boolean simplifiedChinese) {
		return "https://www.vendor.example/" + (simplifiedChinese ? "cn/" : "") + "norterex/";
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
	@Override
	public WindowActionSource getWindowActions() {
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

	/**
	 * Runs the SSH commands that Git's SSH wrapper forwards through the command server.
	 */
	@NotNull
	public RemoteCommandTransport getSshHandler() {
		return sshTransport;
	}

	/**
	 * What the credential helper and askpass callbacks of Git processes need.
	 */
	@NotNull
	public TransportContext getCredentialPrompt() {
		return transportContext;
	}

	/**
	 * The Git executable and repositories of the background fetches.
	 */
	@NotNull
	public ClientContext createFetchEnvironment(boolean quiet, @NotNull ShellScope shellScope) {
		return createGlobals(quiet, shellScope);
	}

	/**
	 * The popup menu of the tray icon, in the tray's own shell, with the items of the application
	 * menu bar.
	 */
	@NotNull
	ComponentFactory getTrayMenu() {
		return shell -> {
			Menu menu = new Menu((Shell)shell, SWT.POP_UP);
			menuBarBuilder.buildMenu(menu, frameManager);
			return menu;
		};
	}

	/**
	 * The update checker, whose updater holds a downloaded upgrade until it is installed.
	 */
	@NotNull
	UpdateChecker getUpdater() {
		return updateChecker;
	}

	// ---------------------------------------- Git clients ----------------------------------------

	/**
	 * A new Git executable, configured as now, with the transport of NorteRex's SSH client and
	 * credential prompts. A quiet client prompts for nothing and, when the executable fails to
	 * verify, neither shows the error nor opens the preferences.
	 */
	@NotNull
	@Override
	public ClientContext createGlobals(boolean quiet, @NotNull ShellScope shellScope) {
		GitExecutableSettings gitSettings = settings.getGitSettings();
		ScriptFactory scriptFactory = RemoteCommandFactory.create(quiet, project.getFileIndex(), gitSettings, project.getRepoCatalog(), transportContext, shellScope);
		GitExecutable gitExecutable = new GitExecutable(
			gitSettings.getExecutable(),
			environment,
			executor,
			scriptFactory,
			new CommandExecutor(gitVerificationGate, preferencesDialogOpener, quiet ? null : shellScope),
			false);
		return new ClientContext(gitExecutable, tempFiles, repositoryPool);
	}

	@NotNull
	@Override
	public RepositoryClient createEnvironment(@NotNull RepoPaths repoPaths, int priority, boolean quiet, @NotNull ShellScope shellScope) {
		return new RepositoryClient(
			repoPaths,
			createGlobals(quiet, shellScope),
			new DelegatingEnvironmentProvider(this, quiet, shellScope),
			new ScanCache(settings.getActionSettings().isActive()),
			priority);
	}

	@NotNull
	@Override
	public ClientContext createClient(boolean quiet, @NotNull ShellScope shellScope) {
		return createGlobals(quiet, shellScope);
	}

	@NotNull
	@Override
	public ClientContext getClientContext(boolean quiet, @NotNull ShellScope shellScope) {
		return createGlobals(quiet, shellScope);
	}

	@NotNull
	@Override
	public ClientContext getClientEnvironment(boolean quiet, @NotNull ShellScope shellScope) {
		return createGlobals(quiet, shellScope);
	}

	@NotNull
	@Override
	public RepositoryClient openClient(@NotNull RepoPaths repoPaths, int priority, boolean quiet, @NotNull ShellScope shellScope) {
		return createEnvironment(repoPaths, priority, quiet, shellScope);
	}

	@NotNull
	@Override
	public TreeChecker openTree(@NotNull Path location, @NotNull ShellScope shellScope) {
		return createGlobals(false, shellScope).getGitExecutable().newLockFor(location);
	}

	@NotNull
	@Override
	public RepositoryTreeFactory getTreeProvider() {
		return repositoryPool;
	}

	@NotNull
	@Override
	public BranchRepoContext create(EdtExecutor executor) {
		return new BranchRepoContext(new DelegatingEnvironmentProvider(this, false, executor.getShellScope()), executor, notificationService);
	}

	@NotNull
	@Override
	public RepositoryClientFactory getClientFactory() {
		return clientFactory;
	}

	@NotNull
	@Override
	public CacheProvider getLogSource() {
		return cacheProvider;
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
	public StashOptions getGlobalStashSettings() {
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
	public CompareSettingsHolder getSettingsHolder() {
		return settings.getDefaultViewSettings();
	}

	@NotNull
	@Override
	public ComparePreferences getOutputSettings() {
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
		return project.getUsageStats();
	}

	@NotNull
	@Override
	public UsageStats getNotifier() {
		return project.getUsageStats();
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
	public ClientEnvironmentFactory getEnvironmentFactory() {
		return this;
	}

	@NotNull
	@Override
	public ActionShortcutRegistry getActionRegistry() {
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

	/**
	 * The editor settings bridge, which the blame windows' text views follow like the other editors.
	 */
	@NotNull
	@Override
	public EditorFactory getListenerRegistry() {
		return editorFactory;
	}

	/**
	 * The application has no status line outside its windows, so the status of background tasks of
	 * the blame windows goes to the log.
	 */
	@NotNull
	@Override
	public TextSink getStatusSink() {
		return text -> {
			if (text != null) {
				Log.getLogger("norterex.status").info(text);
			}
		};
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
	public LogWindowOpener getChangeHandler() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public LogWindowOpener getLogWindowOpener() {
		return mainFrameDisplayer;
	}

	@NotNull
	@Override
	public LogWindowOpener refStore() {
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
	public RepositoryTreeFactory getRepositoryTarget() {
		return repositoryPool;
	}

	@NotNull
	@Override
	public TextFileSupportProvider getFileSupport() {
		return fileSupport;
	}

	@NotNull
	@Override
	public FileCompareManager getCompareManager() {
		return compareManager;
	}

	@NotNull
	@Override
	public DocumentFactory getFileCacheOther() {
		return documentFactory;
	}

	@NotNull
	@Override
	public CompareExecutorContext getCompareContext() {
		return editorFactory;
	}

	@NotNull
	@Override
	public ErrorReporter getStatusReporter() {
		return errorReporter;
	}

	@NotNull
	@Override
	public UpdateChecker getUpdateChecker() {
		return updateChecker;
	}

	/**
	 * The paths of all repositories known to the repositories view.
	 */
	@NotNull
	@Override
	public Set<Path> getAliases() {
		Set<Path> paths = new HashSet<>();
		for (RepositoryListEntry repository : (Set<RepositoryListEntry>)project.getWorkspace().getRepositories()) {
			paths.add(repository.getAbsolutePath());
		}
		return paths;
	}

	/**
	 * Whether untracked files are committed by default; then hidden untracked files count as
	 * modified ones.
	 */
	@NotNull
	@Override
	public BooleanSupplier getFlags() {
		return () -> settings.getActionSettings().getCommitOptions().isUntracked();
	}

	// ---------------------------------------- Action options ----------------------------------------

	@NotNull
	@Override
	public Preferences getBugtraqInfo() {
		return uiState.getTreeState();
	}

	@NotNull
	@Override
	public Preferences getEa() {
		return uiState.getTreeState();
	}

	@NotNull
	@Override
	public Preferences getFetchPreference() {
		return uiState.getTreeState();
	}

	@NotNull
	@Override
	public Preferences getUiStatePreferences() {
		return uiState.getTreeState();
	}

	@NotNull
	@Override
	public OptionStore getOptionStore() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getPreferenceStore() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getActionType() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getActionKeys() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getJournalMergeConfirmationStore() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getRebaseConfirmationStore() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getOutputKind() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getOutputMode() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getOutputOptions() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getPatternSource() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getRefFormat() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getResources() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public OptionStore getTrackedBranch() {
		return uiState.getConfirmationStore();
	}

	/**
	 * Window placements of the dialogs first, column layouts second.
	 */
	@NotNull
	@Override
	public EditorPair getDialogLayouts() {
		return uiState.getColumnLayout();
	}

	@NotNull
	@Override
	public OptionStore getValue() {
		return uiState.getConfirmationStore();
	}

	@NotNull
	@Override
	public IgnoreFactory getHookRegistry() {
		return settings.getActionSettings();
	}

	@NotNull
	@Override
	public IgnoreFactory getForcePushPolicy() {
		return settings.getActionSettings();
	}

	@NotNull
	@Override
	public IgnoreFactory getPolicy() {
		return settings.getActionSettings();
	}

	@NotNull
	@Override
	public IgnoreFactory getIgnoreFactory() {
		return settings.getActionSettings();
	}

	@NotNull
	@Override
	public ChangeCallback getChangeCallback() {
		return commitMessages;
	}

	@NotNull
	@Override
	public DateFormatFactory getDateFormatFactory() {
		return settings;
	}

	@NotNull
	@Override
	public DateFormatFactory getDateFormatProvider() {
		return settings;
	}

	@NotNull
	@Override
	public Executor getTaskExecutor() {
		return executor;
	}

	@NotNull
	@Override
	public HostingProviders getHostingProviders() {
		return project.getRepoCatalog();
	}

	@NotNull
	@Override
	public PasswordStore getPasswordStore() {
		return project.getPasswordStore();
	}

	@NotNull
	@Override
	public SettingsHolder getResolver() {
		return devOpsContext;
	}

	@NotNull
	@Override
	public ShellScope getScope() {
		return rootScope;
	}

	/**
	 * Resolves a path to the root of the working tree that holds it, through the Git
	 * configuration of the executable configured now.
	 */
	@Nullable
	@Override
	public Path findRoot(@NotNull Path path) {
		return GitRepository.findWorkingTreeRoot(path, GitExecutable.getConfig(settings.getGitSettings().getExecutable()));
	}

	@NotNull
	@Override
	public WorkingTreeRootFinder getPathResolver() {
		return this;
	}

	@NotNull
	@Override
	public GravatarCache getUpdatePolicy() {
		return gravatarCache;
	}

	@NotNull
	@Override
	public GraphSettings getLogSettings() {
		return settings.getLogSettings();
	}

	// ---------------------------------------- Commit environment ----------------------------------------

	/**
	 * The log settings of each repository, read when a message is picked from the log.
	 */
	@NotNull
	@Override
	public LogRootSettingsProvider getCommitConfig() {
		return repoPaths -> getRepoSettingsFor(repoPaths).getLogSettings().getRootSettings();
	}

	/**
	 * Built from the current settings on every call.
	 */
	@NotNull
	@Override
	public CommitOptions getCommitOptions() {
		return settings.createCallbacks();
	}

	@NotNull
	@Override
	public SettingsHolder getJiraSettingsHolder() {
		return devOpsContext;
	}

	@NotNull
	@Override
	public ServiceLocator getCommitHistory() {
		return this;
	}

	@NotNull
	@Override
	public ChangeCallback getTemplateSource() {
		return commitMessages;
	}

	@NotNull
	@Override
	public OptionStore getCommitConfirmationStore() {
		return uiState.getConfirmationStore();
	}

	@Override
	public void copyToClipboard(@NotNull String text) {
		DisplayManager.copyToClipboard(text);
	}

	@NotNull
	@Override
	public ActionContext2 createActionEnvironment(@NotNull CommandContext commandContext, @NotNull RepositoryClientFactory clientFactory, @NotNull ProjectEnvironment environment, @NotNull CacheProvider cacheProvider, @NotNull EdtExecutor edtExecutor, @NotNull ShellScope shellScope) {
		return new ProjectContext(this, commandContext, clientFactory, environment, cacheProvider, shellScope, edtExecutor);
	}
}
