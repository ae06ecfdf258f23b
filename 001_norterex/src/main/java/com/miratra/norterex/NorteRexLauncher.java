/*
 * Starts the desktop Git client from the command line: it parses options, prepares the settings
 * directory (creating it, importing an older version's settings, replacing files on request), sets
 * up logging, native libraries and crash dumps, and then either runs a one-shot console task
 * (theme export, index listing, status scan, tool registration, repository conversion) or launches
 * the GUI. For the GUI, startApplication creates the display, hands runMainWindow to a worker
 * thread of a shared ReusableThreadPool and keeps the calling thread in the SWT event loop.
 * runMainWindow runs platform checks, takes the single-instance lock or passes the request to the
 * instance that holds it, checks the license, builds the application context, registers socket
 * commands and starts background services. The fields workingDirectory and settings carry state
 * between steps, so readCwdOption must run before the path resolvers and prepareSettings before
 * anything that reads settings.
 */
package com.miratra.norterex;

import com.miratra.q.swt.QOsxSwtExt;
import com.miratra.norterex.transport.ssh.TraceLog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

import lombok.SneakyThrows;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.UpdateCheckDialog;
import norterex.UpdateAction;
import norterex.UpdateSettings;
import norterex.LicenseEvent;
import norterex.UpdateChecker;
import norterex.UpdateTexts;
import norterex.Channel;
import norterex.BootloaderHelper;
import norterex.Comparators;
import norterex.Clock;
import norterex.DateUtils;
import norterex.DebugFlags;
import norterex.JavaVersion;
import norterex.LibraryPathRegistry;
import norterex.BooleanFlag;
import norterex.Platform2;
import norterex.ShutdownHooks;
import norterex.Pair;
import norterex.Logger2;
import norterex.Log;
import norterex.StreamLogger;
import norterex.FileLoggerFactory;
import norterex.UncaughtErrorLogger;
import norterex.StringUtils;
import norterex.SystemProperties;
import norterex.Assertions;
import norterex.BugException;
import norterex.LogLevel;
import norterex.LogLevel2;
import norterex.Preferences;
import norterex.DockActivation;
import norterex.DefaultUrlOpener;
import norterex.DisplayManager;
import norterex.Action;
import norterex.WidgetUtils;
import norterex.MessageDialog;
import norterex.OptionDialog;
import norterex.ToolbarModel;
import norterex.ShellScope;
import norterex.BlockingLoader;
import norterex.MessageDialogs;
import norterex.MessageDialog2;
import norterex.ProxySync;
import norterex.ThemeColors;
import norterex.LockFile;
import norterex.LogUtils;
import norterex.Localization;
import norterex.FileUtils2;
import norterex.PathUtils;
import norterex.AppException;
import norterex.FsPath;
import norterex.DialogOptions;
import norterex.ChangeType;
import norterex.SubmoduleRef;
import norterex.ScanResult;
import norterex.Flag;
import norterex.ProgressSink;
import norterex.SettingsFiles;
import norterex.ReusableThreadPool;
import norterex.ThreadUtils;
import norterex.Blame;
import norterex.PlatformDetector;
import norterex.PlatformKind;
import norterex.PlatformInfo;
import norterex.DelegatingEnvironmentProvider;
import norterex.AppContext;
import norterex.ProcessSettings;
import norterex.AppPaths;
import norterex.VmOptionsFile;
import norterex.ThreadDumpTask;
import norterex.CrashDumpConfigurer;
import norterex.ErrorReporter;
import norterex.ApplicationLauncher;
import norterex.TempDirRegistry;
import norterex.LicenseStatus2;
import norterex.ExpiredLicensePanel;
import norterex.LicenseType;
import norterex.ActivationManager;
import norterex.LicenseDetails;
import norterex.Severity;
import norterex.SystemPropertyStore;
import norterex.LicensePage;
import norterex.Notification2;
import norterex.NotificationService;
import norterex.NotificationManager;
import norterex.InstallationUpdater;
import norterex.UsageStats;
import norterex.UpdaterMode;
import norterex.NativeEnvironment;
import norterex.VirtualMachineDetector;
import norterex.DetectionConfidence;
import norterex.CommandServer;
import norterex.SocketUtils;
import norterex.SystemTrayIcon;
import norterex.SystemTrayFactory;
import norterex.AppInfo;
import norterex.VirtualizationType;
import norterex.FileMonitor;
import norterex.CompareBlockBuilder;
import norterex.LocalizedExceptionHandler;
import norterex.PasswordPrompts;
import norterex.TopoFilterProcessor;
import norterex.WorkingTreeIndexState;
import norterex.MainFrameDisplayer;
import norterex.ConflictSolverPreferences;
import norterex.GitExecutableSettings;
import norterex.GlobalSettings;
import norterex.PreferencesDialogOpener;
import norterex.AppModel;
import norterex.GitPreferencesAction;
import norterex.RepositoryOpenContext;
import norterex.AppearanceSettings;
import norterex.Announcements;
import norterex.ProviderStore;
import norterex.GitHubAccount;
import norterex.RepositoryLocator;
import norterex.BackgroundFetcher;
import norterex.RepositoryBackgroundScanner;
import norterex.BackgroundTaskTracker;
import norterex.PeriodicRefresher;
import norterex.RebaseInteractiveSocketHandler;
import norterex.ServerConnections;
import norterex.AddToolCommand;
import norterex.BlameWindowCommand;
import norterex.CredentialHelperCommand;
import norterex.DeepGitCommand;
import norterex.ExitCommand;
import norterex.HttpCredentialsCommand;
import norterex.LogCommand;
import norterex.LogWindowCommand;
import norterex.OpenFrameCommand;
import norterex.TaskKind;
import norterex.PingCommand;
import norterex.SshCommand;
import norterex.GitFlowConfig;
import norterex.RepositoryConverter;
import norterex.CredentialsGenerator;
import norterex.DistributedReviewSession;
import norterex.DistributedReviewSessionPolicy;
import norterex.NorteRexBuild;
import norterex.ReleaseChannel;
import norterex.GitLocator;
import norterex.GitVerifier;
import norterex.SetupWizard;
import norterex.StoredHttpPassword;
import norterex.GraphColumnGroup;
import norterex.GitRepository;
import norterex.Config;
import norterex.GitConfigException;
import norterex.TreeChecker;
import norterex.NoOpHandler;
import norterex.GitFileMode;
import norterex.ContentStreamSource;
import norterex.GitListener;
import norterex.DirCacheParser;
import norterex.ShellEnvParser;
import norterex.GitExecutable;
import norterex.NodeCache;
import norterex.RootsAssertionHandler;
import norterex.Repository6;
import norterex.DefaultRepositoryFactory;
import norterex.StatusScanner2;
import norterex.ScanFilter;
import norterex.ScanCache;
import norterex.BugReporter;
import norterex.BrowserLauncher;
import norterex.BrowserHyperlinkHandler;
import norterex.GitUser;

public final class NorteRexLauncher extends ApplicationLauncher {

	/**
	 * Read once when the class is loaded; startApplication consults it only on macOS, to decide
	 * whether to register the URL handler through QOsxSwtExt.
	 */
	private static final boolean urlHandlerEnabled = new OsxUrlHandlerProperty().getValueSynchronized();

	/**
	 * Used by listIndex for index mtimes; SimpleDateFormat is not thread-safe, and this shared
	 * instance is used only on that single-threaded console path. With "SSSSSS" the millisecond
	 * count is padded to six digits, so 123 ms prints as ".000123".
	 */
	private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");

	/**
	 * Settings directory names under baseDirectory, newest first. importOldSettings imports from
	 * the first one that exists, and the list is also handed to copyNativeFiles when a new
	 * settings directory is filled.
	 */
	private static final List<String> knownVersions = List.of(
		"24.1",
		"23.1",
		"22.1",
		"21.2",
		"21.1",
		"20.2",
		"20.1",
		"19.2",
		"19.1"
	);

	/**
	 * Parent of the per-version settings directories: the constructor sets it from
	 * AppPaths.getSettingsDir(), execute passes it to AppPaths.createFromName, and
	 * importOldSettings resolves version names against it.
	 */
	private final Path baseDirectory;

	/**
	 * The option specs stay null until configureOptions assigns them; execute and the resolve
	 * helpers read them afterwards.
	 */
	private OptionSpec cwdOption;
	/**
	 * Kept as an OptionSpecBuilder because --background, like --add-tool and
	 * --write-default-theme-file, takes no argument and is only tested with options.has.
	 */
	private OptionSpecBuilder backgroundOption;
	private OptionSpec openOption;
	private OptionSpec logOption;
	private OptionSpec anchorCommitOption;
	private OptionSpec blameOption;
	private OptionSpec investigateOption;
	private OptionSpec listIndexOption;
	private OptionSpec statusOption;

	private OptionSpecBuilder addToolOption;
	private OptionSpecBuilder writeDefaultThemeOption;
	private OptionSpec convertRepositoryOption;
	private OptionSpec convertTargetOption;

	// ---------------------------------------- Cli ----------------------------------------

	/**
	 * The current working directory, is used to resolve argument of options --open, --investigate, --log, --blame, --list-index and --status
	 */
	private Path workingDirectory;

	/**
	 * Loaded by prepareSettings from the vm options file. configurePreferences in
	 * startApplication, checkObsoleteProperties and NorteRexApplication read it, so it is null
	 * until prepareSettings has run.
	 */
	private SystemPropertyStore settings;

	/**
	 * Set in execute to the path of the vm options file.
	 */
	private Path launcherPath;

	/**
	 * The base class gets the application name "norterex" and the raw arguments. GitUser's
	 * identity is set here, before execute, whose dialogs and log lines read
	 * GitUser.getAuthorEmail().
	 */
	public NorteRexLauncher(String[] args) {
		super("norterex", args);
		GitUser.setIdentity("NorteRex", "NorteRex", "support@examplesoft.example", "sales@examplesoft.example", "examplesoft");

		baseDirectory = AppPaths.getSettingsDir();
	}

	// ---------------------------------------- Main ----------------------------------------

	@Override
	protected void configureOptions(@NotNull OptionParser parser) {
		// Keeps the options the base class registers before the launcher adds its own.
		super.configureOptions(parser);

		// Parsed as a File; readCwdOption accepts only absolute values and otherwise prints a
		// warning and ignores the option.
		cwdOption = parser.accepts("cwd", "relative paths are given relative to this absolute path") //$NON-NLS-1$
				.withRequiredArg()
				.ofType(File.class);

		backgroundOption = parser.accepts("background", "open NorteRex in background without GUI"); //$NON-NLS-1$ //$NON-NLS-2$

		// The argument is optional: without one, resolveFileOption falls back to the --cwd
		// directory and exits with an error when that is missing too.
		openOption = parser.accepts("open", "open the given repository in the GUI") //$NON-NLS-1$ //$NON-NLS-2$
				.withOptionalArg()
				.describedAs("directory"); //$NON-NLS-1$

		// A bare --log is handled differently from a bare --open: execute passes a null target
		// instead of the working directory.
		logOption = parser.accepts("log", "open the given repository in the log window") //$NON-NLS-1$
				.withOptionalArg()
				.describedAs("directory");

		// Its value is read once in execute and passed as the detail of every GUI ExternalTool; it
		// is null when the option is absent.
		anchorCommitOption = parser.accepts("anchor-commit", "optional commit to open the log for") //$NON-NLS-1$
				.withRequiredArg()
				.describedAs("commit"); //$NON-NLS-1$

		// For example "--blame src/Main.java:42" keeps 42 as the line number: resolveFileOption
		// splits it off before resolving the path and appends it again afterwards.
		blameOption = parser.accepts("blame", "open a blame for the given file (file may contain trailing :<linenumber>)") //$NON-NLS-1$
				.withOptionalArg()
				.describedAs("file"); //$NON-NLS-1$

		investigateOption = parser.accepts("investigate",
			"open a DeepGit view for the given file (file may contain trailing :<linenumber>)") //$NON-NLS-1$ //$NON-NLS-2$
				.withOptionalArg()
				.describedAs("file");

		writeDefaultThemeOption = parser.accepts("write-default-theme-file", "write the default theme file");

		// Without a value the --cwd directory is used; execute exits with an error when neither is
		// given.
		listIndexOption = parser.accepts("list-index", "list the files of the Git index of the given directory") //$NON-NLS-1$ //$NON-NLS-2$
				.withOptionalArg()
				.describedAs("repository-root"); //$NON-NLS-1$

		statusOption = parser.accepts("status", "shows the Git status of the given directory") //$NON-NLS-1$
				.withOptionalArg()
				.describedAs("repository-root");

		addToolOption = parser.accepts("add-tool", "add a diff/conflict solver tool");

		// Takes a required File argument; execute converts that repository with
		// RepositoryConverter.convertToSingleUser, using the configured Git executable.
		convertRepositoryOption = parser
				.accepts("convert-repository-to-single-user", "Experimental! Use with caution!")
				.withRequiredArg()
				.ofType(File.class)
				.describedAs("source-repository");

		// requiredIf makes the parser reject --convert-repository-to-single-user without
		// --convert-target, so execute can read both values without a null check.
		convertTargetOption = parser.accepts("convert-target", "Required by --convert-repository-to-single-user")
				.requiredIf(convertRepositoryOption)
				.withRequiredArg()
				.ofType(File.class)
				.describedAs("target-repository");
	}

	@Override
	protected void execute(@NotNull OptionSet options) {
		// The Java version check comes before any settings directory or file is touched.
		checkJavaVersion("17");

		AppPaths appPaths = AppPaths.createFromName(NorteRexBuild.getInstance().getDownloadUrl(), baseDirectory);
		VmOptionsFile vmOptionsFile = new VmOptionsFile(appPaths, "norterex.properties", "norterex.vmoptions");
		launcherPath = vmOptionsFile.getPath();

		// True only when the settings directory did not exist and was created now; prepareSettings
		// then imports older settings and copies the default files.
		boolean createdSettingsDirectory = ensureSettingsDirectory(appPaths);

		FileLoggerFactory loggingConfig =
			extractLibrary(appPaths, "/norterex/logger.properties", null);

		// Tri-state: null when the settings directory already existed, FALSE for a new directory
		// without imported settings, and TRUE when settings of an older version were imported.
		// runMainWindow uses TRUE to ask about automatic updates and any non-null value to look
		// for a Git executable.
		Boolean updateCheckExists = prepareSettings(appPaths, vmOptionsFile, createdSettingsDirectory);

		// Runs only after prepareSettings has loaded the settings field and replaced any requested
		// files.
		logStartupInfo(appPaths, loggingConfig);

		applyStartupState(appPaths);

		// The same "jna" logger serves both the JNA library load and the crash dump setup.
		Logger2 jnaLogger = Log.getLogger("jna");

		loadJnaLibrary(appPaths, jnaLogger);

		CrashDumpConfigurer.configureCrashDumps(appPaths, jnaLogger);

		DistributedReviewSession distributedReviewSession = new DistributedReviewSession(appPaths, NorteRexBuild.getInstance());

		AppInfo.init(NorteRexBuild.getInstance(), Log.getLogger("norterex.update"), GitUser.getAuthorEmail()); // the product name that the dialogs show

		AppContext appContext = new AppContext(Log.getLogger("norterex.system"));

		ThreadDumpTask.start(NorteRexBuild.getInstance());

		// Help is printed only after logging and the startup services above exist, and execute
		// returns without starting the GUI.
		if (hasHelpOption(options)) {
			printHelp();
			return;
		}

		// Writes both default themes into the settings directory, as own-light.theme and
		// own-dark.theme, and returns without starting the GUI.
		if (options.has(writeDefaultThemeOption)) {
			exportTheme("norterex-light-theme.properties", appPaths.getSettingsPath().resolve("own-light.theme"));
			exportTheme("norterex-dark-theme.properties", appPaths.getSettingsPath().resolve("own-dark.theme"));
			return;
		}

		// Must come before every resolveFileOption, resolveDirectoryOption and resolveAbsolutePath
		// call, since they all read workingDirectory.
		readCwdOption(options);

		String anchorCommit = (String)options.valueOf(anchorCommitOption);
		// --background is tested outside the else-if chain. startApplication ends in System.exit,
		// so when --background is given the chain below is not reached.
		if (options.has(backgroundOption)) {
			startApplication(
				appPaths,
				distributedReviewSession,
				new ExternalTool(TaskKind.background, null, null),
				updateCheckExists,
				appContext);
		}
		// The chain takes the first present option in the order --open, --log, --blame,
		// --investigate, --list-index, --status. Anything else, including --add-tool and the
		// repository conversion, goes to the final branch.
		if (options.has(openOption)) {
			String value = resolveFileOption(openOption, options, false);
			startApplication(
				appPaths,
				distributedReviewSession,
				new ExternalTool(TaskKind.wt, value, anchorCommit),
				updateCheckExists,
				appContext);
		}
		else if (options.has(logOption)) {
			// With no value the target stays null. In runMainWindow a log task without a target is
			// not opened as a tool, so reportError is called with browseRepository true.
			String value = (String)options.valueOf(logOption) != null ? resolveFileOption(logOption, options, false) : null;
			startApplication(
				appPaths,
				distributedReviewSession,
				new ExternalTool(TaskKind.log, value, anchorCommit),
				updateCheckExists,
				appContext);
		}
		else if (options.has(blameOption)) {
			// Blame and investigate accept a trailing ":<line>", so resolveFileOption gets
			// allowLineNumbers true; --open and --log pass false and keep any colon as part of the
			// path.
			String value = resolveFileOption(blameOption, options, true);
			startApplication(
				appPaths,
				distributedReviewSession,
				new ExternalTool(TaskKind.blame, value, anchorCommit),
				updateCheckExists,
				appContext);
		}
		else if (options.has(investigateOption)) {
			String value = resolveFileOption(investigateOption, options, true);
			startApplication(
				appPaths,
				distributedReviewSession,
				new ExternalTool(TaskKind.deepGit, value, anchorCommit),
				updateCheckExists,
				appContext);
		}
		else if (options.has(listIndexOption)) {
			// The resolved directory replaces workingDirectory. The index is printed only when the
			// stored settings name a Git executable; otherwise nothing is printed.
			workingDirectory = resolveDirectoryOption(listIndexOption, options, workingDirectory);
			// Here a fresh AppModel is built just to read the configured Git executable from the
			// stored settings.
			AppModel model = new AppModel(new HashSet<>(), appPaths, null);
			Path executablePath = model.getSettings().getGitSettings().getExecutable();
			if (executablePath != null) {
				printStatus(workingDirectory, executablePath);
			}
		}
		else if (options.has(statusOption)) {
			// Resolved the same way as --list-index, but printScanStatus runs a working-tree
			// status scan and prints timings.
			workingDirectory = resolveDirectoryOption(statusOption, options, workingDirectory);
			AppModel model = new AppModel(new HashSet<>(), appPaths, null);
			Path executablePath = model.getSettings().getGitSettings().getExecutable();
			if (executablePath != null) {
				printScanStatus(workingDirectory, System.out, executablePath);
			}
		}
		else {
			// Non-option arguments as strings, used by --add-tool and by the plain launch below.
			List<String> arguments = options.nonOptionArguments().stream().map(o -> o.toString()).toList();
			if (options.has(addToolOption)) {
				// When the first lock attempt fails, ServerConnections.addTools is asked to pass
				// the tool arguments on, and success ends with exit 0. If that fails, a second
				// lock attempt follows and its failure ends with exit -1. Otherwise this process
				// edits the settings itself.
				Path lockPath = ServerConnections.getLockPath(appPaths);
				LockFile lockFile = new LockFile(lockPath);
				if (!lockFile.tryLockFile(true, false)) {
					if (ServerConnections.addTools(arguments, appPaths)) {
						System.exit(0);
						return;
					}

					if (!lockFile.tryLockFile(true, true)) {
						System.exit(-1);
					}
				}

				// Parses the tool arguments into the model, marks the settings as modified and
				// saves everything; no GUI is started on this path.
				AppModel model = new AppModel(new HashSet<>(), appPaths, null);
				ToolArgumentParser parser = new ToolArgumentParser();
				parser.parseArgs(arguments);
				parser.apply(model);
				model.getSettings().setModified(true);
				model.saveAll();
				return;
			}
			else if (options.has(convertRepositoryOption)) {
				// The target value is present because of requiredIf on --convert-target.
				File srcDir = (File)options.valueOf(convertRepositoryOption);
				File dstDir = (File)options.valueOf(convertTargetOption);

				AppModel model = new AppModel(new HashSet<>(), appPaths, null);
				GitExecutable gitExecutable = new GitExecutable(
					model.getSettings().getGitSettings().getExecutable(),
					new ReusableThreadPool(),
					NoOpHandler.INSTANCE,
					GitListener.INSTANCE,
					false);

				RepositoryConverter.convertToSingleUser(
					srcDir.toPath(),
					dstDir.toPath(),
					null,
					null,
					gitExecutable);
			}
			else {
				// Exactly one non-option argument becomes the target: an application URL is kept
				// as it is, and anything else is a path made absolute against --cwd. Zero or
				// several arguments start the GUI with no target.
				String filePath = null;
				if (arguments.size() == 1) {
					String arg = arguments.getFirst();
					// ignore the %u placeholder on Linux
					if (!Platform2.isLinux() || !"%u".equals(arg)) { //$NON-NLS-1$
						filePath = MainFrameDisplayer.isAppUrl(arg)
							? arg
							: PathUtils.getAbsolutePath(resolveAbsolutePath(arg));
					}
				}

				startApplication(
					appPaths,
					distributedReviewSession,
					new ExternalTool(TaskKind.wt, filePath, anchorCommit),
					updateCheckExists,
					appContext);
			}
		}
	}

	@Override
	protected void configurePreferences(SystemPropertyStore preferences, Display display) {
		// Stores GraphColumnGroup.columnWidth under "log.graph.draw.background" and drops the
		// "log.graph.alternatingRowBackgrounds" entry; startApplication calls this once the
		// display exists.
		super.configurePreferences(preferences, display);

		preferences.setIntegerProperty("log.graph.draw.background", GraphColumnGroup.columnWidth);
		preferences.removeValue("log.graph.alternatingRowBackgrounds");
	}

	@NotNull
	private Path resolveDirectoryOption(@NotNull OptionSpec option, OptionSet options, Path defaultValue) {
		String value = (String)options.valueOf(option);
		if (value == null) {
			if (defaultValue == null) {
				System.err.println("expected directory after the " + option.toString() + " command"); //$NON-NLS-1$ //$NON-NLS-2$
				System.exit(-1);
			}
			return defaultValue;
		}

		return resolvePath(value, defaultValue);
	}

	@NotNull
	private Path resolvePath(@NotNull String value, Path defaultValue) {
		Path path = PathUtils.toPathOrNull(value);
		if (path == null) {
			System.err.println("Path '" + value + "' is invalid");
			System.exit(-1);
		}
		if (path.isAbsolute() || defaultValue == null) {
			return path;
		}

		return PathUtils.resolveChild(defaultValue, value);
	}

	/**
	 * Resets workingDirectory on every call. It ends up null when --cwd is absent or relative, and
	 * resolveAbsolutePath then leaves relative paths unresolved.
	 */
	private void readCwdOption(OptionSet options) {
		Path value = null;

		if (options.has(cwdOption)) {
			File file = (File)options.valueOf(cwdOption);
			if (file.isAbsolute()) {
				value = file.toPath();
			}
			else {
				System.err.println(
					"Warning: path '" + file.getPath() + "' given as argument for option --cwd is not absolute - will be ignored"); //$NON-NLS-1$
			}
		}

		workingDirectory = value;
	}

	@NotNull
	private String resolveFileOption(@NotNull OptionSpec option, OptionSet options, boolean allowLineNumbers) {
		String value = (String)options.valueOf(option);
		if (value == null) {
			if (workingDirectory == null) {
				System.err.println("expected directory after the " + option.toString() + " command"); //$NON-NLS-1$ //$NON-NLS-2$
				System.exit(-1);
			}
			return PathUtils.getAbsolutePath(workingDirectory);
		}

		// lastIndexOf takes the final colon, and requiring an index above 0 leaves ":12"
		// untouched. For "C:\src\A.java" the text after the colon is not a number, so the
		// exception is swallowed and the value is kept whole; "C:\src\A.java:7" splits at its
		// second colon.
		int lineIndex = value.lastIndexOf(":");

		Integer lineIndexValue = null;
		if (lineIndex > 0 && allowLineNumbers) {
			try {
				lineIndexValue = Integer.parseInt(value.substring(lineIndex + 1));
				value = value.substring(0, lineIndex);
			}
			catch (NumberFormatException ignored) {
			}
		}

		String result;
		result = PathUtils.getAbsolutePath(resolveAbsolutePath(value)) + (lineIndexValue != null ? ":" + lineIndexValue : "");
		return result;
	}

	@NotNull
	private Path resolveAbsolutePath(@NotNull String value) {
		Path path = PathUtils.toPathOrNull(value);
		if (path == null) {
			// On Windows a value ending in a stray quote, such as C:\repo\", is retried with that
			// last character removed.
			if (value.endsWith("\"") && Platform2.isWindows()) {
				// take care of broken escaped quotes on Windows
				path = PathUtils.toPathOrNull(value.substring(0, value.length() - 1));
			}

			if (path == null) {
				System.err.println("Specified path '" + value + "' is invalid");
				System.exit(-1);
			}
		}

		if (!path.isAbsolute() && workingDirectory != null) {
			return workingDirectory.resolve(path.toString());
		}

		Path result = path;
		return result;
	}

	/**
	 * Runs on the launching thread, and every path through it ends in System.exit: here after the
	 * event loop, or in the failure handler on the UI thread.
	 */
	private void startApplication(
			@NotNull AppPaths appPaths,
			@NotNull DistributedReviewSession distributedReviewSession,
			@NotNull ExternalTool externalTool,
			@Nullable Boolean updateCheckExists,
			AppContext appContext) {
		Logger2 systemLog = Log.getLogger("norterex.system");
		logAppRoots(appPaths, systemLog);

		NorteRexBuild build = NorteRexBuild.getInstance();
		// The display is created before configurePreferences, which takes it, and before the URL
		// handler is registered on it.
		Display display = createDisplayWithI18n(appPaths, getClass(), build.getDownloadUrl(), build.getBuildNumber());
		configurePreferences(settings, display);

		// On macOS with the URL handler property set, URLs that arrive later go to
		// ServerConnections.openFrame, the call runMainWindow uses to hand work to the lock owner.
		// An initial URL returned by the registration replaces the target and keeps the task kind
		// and detail. Both cases use only values that MainFrameDisplayer.isAppUrl accepts.
		if (Platform2.isMacOs() && urlHandlerEnabled) {
			systemLog.info("registering URL handler");
			String initialUrl = QOsxSwtExt.register(
				url -> {
					Log.getLogger("norterex.system").info("got URL: " + url);
					if (MainFrameDisplayer.isAppUrl(url)) {
						ServerConnections.openFrame(
							new ExternalTool(TaskKind.wt, url, null),
							appPaths);
					}
				},
				display);
			if (initialUrl != null) {
				systemLog.info("got URL: " + initialUrl);
				if (MainFrameDisplayer.isAppUrl(initialUrl)) {
					externalTool = new ExternalTool(externalTool.getTarget(), initialUrl, externalTool.getDetail());
				}
			}
		}

		// One pool is shared by the concurrency setup, the browser launcher, runMainWindow and
		// everything runMainWindow starts.
		Executor executor = new ReusableThreadPool();
		initConcurrency(executor);

		PasswordPrompts.setStorePath("Forgot it? Reset it in the preferences, 'Authentication' page.");

		Icons.loadImages();

		startDeadlockDetector(display, systemLog);

		BrowserLauncher.setExecutor(executor);

		// The copy is needed because externalTool may have been reassigned above, and the lambda
		// requires an effectively final variable.
		ExternalTool finalExternalTool = externalTool;
		// runMainWindow runs on a pool thread while this thread pumps SWT events. An exception
		// there is reported, and then the display is disposed and the process exits with -1 on the
		// UI thread.
		executor.execute(() -> {
			try {
				runMainWindow(
					appPaths,
					distributedReviewSession,
					finalExternalTool,
					display,
					updateCheckExists,
					executor,
					appContext);
			}
			catch (Exception exception) {
				Assertions.reportException(exception);

				DisplayManager.syncExec(() -> {
					DisplayManager.disposeDisplay();
					System.exit(-1);
				});
			}
		});

		// Blocks until the event loop ends, then exits with 0.
		DisplayManager.runEventLoop();

		System.exit(0);
	}

	/**
	 * The order of steps matters. Platform checks and the instance lock come first, so an instance
	 * that hands its request over exits before any model or server is created. Model,
	 * notifications, command server and license follow. Commands that need the context are
	 * registered only after NorteRexApplication exists, and background services start last, inside
	 * runAfterUpdateCheck.
	 */
	private void runMainWindow(
			@NotNull AppPaths appPaths,
			@NotNull DistributedReviewSession distributedReviewSession,
			ExternalTool externalTool,
			@NotNull Display display,
			@Nullable Boolean updateCheckExists,
			@NotNull Executor executor,
			@NotNull AppContext appContext) throws IOException {
		checkAppTranslocation(appPaths);

		// The Rosetta and macOS-version warnings are blocking dialogs: when
		// BlockingLoader.succeeds returns false the process exits with 0. The version warning is
		// checked only when no Rosetta emulation was reported.
		if (Platform2.isMacOs()) {
			if (Boolean.TRUE.equals(NativeEnvironment.isRosettaTranslated())) {
				if (!BlockingLoader.succeeds(() -> {
					OptionDialog dialog = new OptionDialog(
						MessageDialog.warningType,
						"sgStartupRosettaEmulationDetected",
						"Rosetta-Emulation Detected",
						"A more performant bundle for " + GitUser.getAuthorEmail() + " is available for this version of macOS.",
						"This version of " + GitUser.getAuthorEmail() + " is running in x86-emulation. Please give the bundle for ARM64/M1 from " +
							(NorteRexBuild.getInstance().isDownloadable() ?
								"[https://www.examplesoft.example/norterex/preview/ examplesoft.example/norterex/preview]" :
								"[https://www.examplesoft.example/norterex/download/ examplesoft.example/norterex/download]") +
							" a try.",
						"Continue",
						"Exit",
						true,
						DisplayManager.getPlatformHelper().getRootScope());
					dialog.setActionHandlers(new DialogOptions(false, false, false), BrowserHyperlinkHandler.LINK_ACTION);
					return dialog;
				})) {
					System.exit(0);
				}
			}
			else if (Platform2.isMacOs16OrLater() && !BlockingLoader.succeeds(() -> {
				OptionDialog dialog = new OptionDialog(
					MessageDialog.warningType,
					"sgStartupUnsupportedOsVersion",
					"Unsupported OS Version",
					GitUser.getAuthorEmail() + " is not officially supported on this version of macOS.",
					NorteRexBuild.getInstance().isDownloadable() ?
						"You may continue, but at your own risk." :
						"Instead please give [https://www.examplesoft.example/norterex/preview/ " + GitUser.getAuthorEmail() + " preview] a try.",
					"Continue",
					"Exit",
					true,
					DisplayManager.getPlatformHelper().getRootScope());
				dialog.setActionHandlers(new DialogOptions(false, false, false), BrowserHyperlinkHandler.LINK_ACTION);
				return dialog;
			})) {
				System.exit(0);
			}
		}
		else if (Platform2.isLinux()) {
			// A GTK version below 3.22 gets this blocking dialog, while checkGtkVersion later
			// publishes a notice for anything below 3.24. For "3.20.9" compareDotted against
			// "3.22" is negative, so both apply if startup continues; "3.22.30" gets only the
			// notice.
			String version = DisplayManager.getGtkVersion();
			final String minimum = "3.22";
			if (Comparators.compareDotted(version, minimum) < 0) {
				if (!BlockingLoader.succeeds(() -> new OptionDialog(
					MessageDialog.warningType,
					"sgStartupIncompatibleGtk3Version",
					"Incompatible GTK3 Version",
					GitUser.getAuthorEmail() + " requires GTK " + minimum + " or newer.",
					"Your installed GTK version is " + version + " which is *not supported* any more " +
						"(crashes and all sorts of bugs are expected). " +
						"We strongly recommend to *update your Linux* to a newer version.",
					"Continue",
					"Exit",
					false,
					DisplayManager.getPlatformHelper().getRootScope()))) {
					System.exit(0);
				}
			}
		}

		// The elevation check runs only when InstallationUpdater.consumeElevationCheck reports one
		// for the installation's working directory.
		Path currentDir = InstallationUpdater.getWorkingDirectory();
		if (InstallationUpdater.consumeElevationCheck(currentDir)) {
			checkElevation();
		}

		Path lockPath = ServerConnections.getLockPath(appPaths);
		LockFile lockFile = new LockFile(lockPath);
		// First lock attempt. In non-release builds, unless the exitRunningInstance property is
		// false, a running instance is told to exit and the lock is tried again after one second.
		boolean lockResult = lockFile.tryLockFile(true, false);
		if (!lockResult && !DebugFlags.isRelease() && SystemProperties.getBoolean("exitRunningInstance", true)) {
			ServerConnections.exitServer(appPaths);
			ThreadUtils.sleepSeconds(1.0);
			lockResult = lockFile.lock(true);
		}

		// Without the lock the request goes to the running instance, and if that succeeds this
		// process writes the startup file and exits with 0. If not, one more lock attempt is made;
		// when that fails too, the user is shown the lock file path and the process exits with -1.
		if (!lockResult) {
			if (ServerConnections.openFrame(externalTool, appPaths)) {
				DisplayManager.disposeDisplay();
				writeStartupFile(appPaths);
				System.exit(0);
				return;
			}

			if (!lockFile.tryLockFile(true, true)) {
				MessageDialogs.showWarningAndWait(
					"sgApplicationAlreadyRunning",
					GitUser.getAuthorEmail(),
					"It seems that " + GitUser.getAuthorEmail() + " is already running.",
					"Instead of running separate instances you can open multiple project windows in " + GitUser.getAuthorEmail() + ".\n\n" +
						"If you are sure that no " + GitUser.getAuthorEmail() + " instance is running any more you should delete the lock file\n" +
						PathUtils.getAbsolutePath(lockPath),
					false,
					DisplayManager.getPlatformHelper().getRootScope());
				DisplayManager.disposeDisplay();
				System.exit(-1);
			}
			// Reached only if the waiting lock attempt succeeded after the hand-off failed; this
			// process then continues as the lock owner.
		}

		// From here on this process owns the instance lock.
		BugReporter.cleanOldFiles(appPaths.getSettingsPath());
		Logger2 startupLog = Log.getLogger("norterex.startup");
		ErrorReporter errorReporter = initErrorReporting(executor);

		registerLibraryPaths(appPaths);
		initGit();
		// initSshLogging can throw IOException, which leaves runMainWindow and is reported by the
		// handler in startApplication.
		initSshLogging(appPaths);
		configureNetworking(NorteRexBuild.getInstance());

		initAssertions();

		// Computed once. usesSimplifiedChinese may also switch on the UpdaterMode override, and
		// the flag reaches the license objects, checkLicenseServer and NorteRexApplication.
		boolean simplifiedChinese = usesSimplifiedChinese();

		// The same set instance goes to AppModel and later to showStartupNotifications.
		HashSet initialRepositories = new HashSet<>();

		AppModel appModel = new AppModel(initialRepositories, appPaths, distributedReviewSession);

		UsageStats usage = appModel.getUsageStats();
		// The usage keys are plain strings. The OS name is URL-encoded and lowercased, the Linux
		// key carries readOsDescription's result or "<null>" on other systems, and the locale key
		// uses the language tag or "<null>".
		usage.recordInvocation("started");
		String osName = StringUtils.urlEncode(SystemProperties.osName).toLowerCase();
		usage.recordInvocation("system.os");
		usage.recordInvocation("system.os.name." + osName);
		usage.recordInvocation("system.os.version." + osName + "/" + SystemProperties.osVersion);
		if (Boolean.TRUE.equals(NativeEnvironment.isRosettaTranslated())) {
			usage.recordInvocation("system.os.rosettaX86Emulation");
		}
		usage.recordInvocation(
			"system.os.linux." +
				(Platform2.isLinux()
					? readOsDescription(startupLog)
					: "<null>"));
		usage.recordInvocation("system.os.wsl." + Platform2.isWsl());
		usage.recordInvocation("system.java.version." + StringUtils.urlEncode(JavaVersion.getJavaVersion().toLowerCase()).toLowerCase());
		// The detector comes from the session's getEventLog, the same detector that
		// checkLicenseAtStartup logs.
		VirtualMachineDetector machineIds = distributedReviewSession.getEventLog();
		usage.recordInvocation("system.vmType.kind." + machineIds.getVendor() + "." + machineIds.getConfidence());
		usage.recordInvocation("system.vmType.board." + machineIds.getManufacturer());
		Locale locale = Localization.getCurrentLocale();
		usage.recordInvocation("i18n.locale." + (locale != null ? locale.toLanguageTag() : "<null>"));
		if (!appPaths.isDefaultLocation()) {
			usage.recordInvocation("system.settings.nonDefaultLocation");
		}

		GlobalSettings settings = appModel.getSettings();
		BugReporter.setMachineInfo(settings);
		// Set only when no value is stored yet: TRUE when this start imported older settings and
		// FALSE otherwise, including when updateCheckExists is null.
		if (settings.getSettingsImported() == null) {
			settings.setSettingsImported(Boolean.TRUE.equals(updateCheckExists));
		}

		DisplayManager.asyncExec(() -> {
			// Theme work runs on the UI thread. The text components get the base name only when
			// the theme is "auto" or takeThemeChanged() returns true; with "auto" the ||
			// short-circuits and takeThemeChanged is not called.
			ThemeColors tk = R.createTheme(display);

			AppearanceSettings appearanceSettings = settings.getUiSettings();
			String theme = appearanceSettings.getTheme();
			String baseName = applyTheme(
				tk,
				display,
				appPaths,
				theme,
				"norterex-light-theme.properties",
				"norterex-dark-theme.properties",
				"norterex-dark-default-theme.properties");
			settings.getTextComponentSettings().applyTheme(display, "auto".equals(theme) || appearanceSettings.takeThemeChanged() ? baseName : null);

			usage.recordInvocation("system.theme." + (WidgetUtils.isDarkTheme(display) ? "dark" : "light"));
		});

		// Passes whatever getGitVersion returns to GitUser.setRepoPath; a null result leaves it as
		// it was.
		applyGitVersion(appModel);

		GitFlowConfig.setExternalGitFlow(settings.getGitSettings().isUseSystemGitFlow());

		// The checks that follow publish their notices through this service or show them with it.
		NotificationService notificationService = NotificationManager.create(appModel.getNotifications());
		checkGtkVersion(notificationService);

		showStartupNotifications(notificationService, initialRepositories);
		showLocaleWarning(notificationService);
		checkObsoleteProperties(notificationService);

		checkConflictSolverOption(appModel, notificationService);

		reportWslUsage(notificationService);

		checkUpdateChannels(settings.getUpdateCheck(), notificationService, NorteRexBuild.getInstance(), usage);

		checkBundledGit(
			settings.getGitSettings(),
			appPaths,
			executor,
			notificationService,
			usage,
			appModel.getHooks().getTreeState());

		// The Git executable is passed as a supplier, so a later change to the setting is visible
		// to the exclusions whenever they call it.
		FileMonitor fileMonitor = FileMonitor.create(
			appPaths.getMacAppDir(),
			AppContext.getInstance().getScheduler(),
			new FileMonitorExclusions(notificationService, () -> settings.getGitSettings().getExecutable()),
			"norterex-trigger-",
			executor);

		CommandServer commandServer;
		try {
			// A failure to start the server is logged and handed to SocketUtils.exitOnPortFailure,
			// and runMainWindow returns. A null server is allowed: then no commands are registered
			// and the port becomes -1.
			commandServer = ServerConnections.startServer(appPaths, executor);
		}
		catch (IOException exception) {
			startupLog.error(exception.getMessage(), exception);

			SocketUtils.exitOnPortFailure();
			return;
		}
		// Exit and ping are registered at once; the exit command gets its shutdown handler later,
		// once the frame manager exists.
		ExitCommand exitCommand = new ExitCommand();
		if (commandServer != null) {
			commandServer.addCommand(exitCommand);
			commandServer.addCommand(new PingCommand());
		}

		UpdateSettings updateCheck = settings.getUpdateCheck();

		final NorteRexBuild finalBuild = NorteRexBuild.getInstance();
		// Only when settings were imported from an older version.
		if (Boolean.TRUE.equals(updateCheckExists)) {
			askEnableAutoUpdate(settings);
		}

		initTempDirs(appModel, notificationService, executor, appContext);

		// Stays null when the startup.clearUpdaterDir property is false. It is later passed to
		// runAfterUpdateCheck in the parameter named updateCheckExists, and from there to
		// onStartupFinished.
		Boolean updaterDirectoryCleaned = null;
		if (SystemProperties.getBoolean("startup.clearUpdaterDir", true)) {
			Path updaterDir = InstallationUpdater.updaterDirectory(currentDir);
			updaterDirectoryCleaned =
				InstallationUpdater.finishPreviousUpdate(appPaths.getSettingsPath().resolve("updater-log.txt"), updaterDir);
		}

		// Both license hooks are set before the license client is started.
		distributedReviewSession.setLicenseEvents(new PurchaseUrlBuilder(distributedReviewSession, simplifiedChinese));
		distributedReviewSession.setLicenseStorage(new HelpProvider(distributedReviewSession, simplifiedChinese));
		distributedReviewSession.startLicenseClient(executor);

		// The Pair holds the license status and whether a setup dialog was created.
		Pair licenseResult = checkLicenseAtStartup(
			appPaths,
			distributedReviewSession,
			appModel,
			executor);
		LicenseStatus2 licenseStatus = (LicenseStatus2)licenseResult.first;
		boolean setupShown = (Boolean)licenseResult.second;

		DistributedReviewSessionPolicy policy = distributedReviewSession.createLicenseView();
		settings.getProjectSettings().updateForRepository(policy);

		// Considered only for non-professional licenses or downloadable builds. The dialog is
		// shown when any of the listed conditions holds, and the check is recorded with
		// recordCheck before the dialog. Example: a professional license on a non-downloadable
		// build skips the whole block, whatever the update mode.
		boolean updateLicenseServer = policy.getType() != LicenseType.professional;
		boolean actions = finalBuild.isDownloadable();
		if (updateLicenseServer || actions) {
			boolean show = false;
			show |= actions && finalBuild.getPreviewStatus() != null;
			show |= actions && setupShown;
			show |= actions && appModel.getSettings().isShowSetup();
			show |= updateCheck.getMode() == UpdateAction.DOWNLOAD && !updateCheck.isRecentlyChecked(finalBuild);
			if (show) {
				updateCheck.recordCheck(finalBuild);
				appModel.getSettings().setModified(true);

				checkLicenseServer(
					appPaths,
					distributedReviewSession,
					executor,
					settings,
					commandServer,
					simplifiedChinese);
			}
		}

		// A non-null preview status shows the expiry dialog. Startup continues only when the
		// status is TRUE and the dialog set its reset flag; otherwise the process exits.
		checkBetaExpiration();

		applyLicense(
			distributedReviewSession,
			appModel,
			notificationService,
			licenseStatus);

		// Only when no setup dialog was created and the settings directory is new this run
		// (updateCheckExists non-null). If no executable is configured, the Git that was found and
		// its candidate list are stored.
		if (!setupShown && updateCheckExists != null) {
			GitExecutableSettings g = settings.getGitSettings();
			if (g.getExecutable() == null) {
				Pair executable = GitLocator.findGitExecutable(
					g,
					executor,
					appPaths,
					ProgressSink.NONE,
					null);
				if (executable != null) {
					Path gitPath = (Path)executable.first;
					List gitPathSpecialCandidates = (List)executable.second;

					g.setExecutable(gitPath);
					g.setCandidates(gitPathSpecialCandidates);
				}
			}
		}

		// The model is started before the save hook is added; the hook saves all settings at
		// shutdown.
		appModel.start();
		ShutdownHooks.addHook("write settings", true, () -> appModel.saveAll());

		// In non-release builds, setting debug.fastSetup skips the crash-reporting and usage
		// dialogs below.
		boolean showDialogs = true;
		if (!DebugFlags.isRelease()) {
			if (SystemProperties.getString("debug.fastSetup", (String)null) != null) {
				showDialogs = false;
			}
		}

		BooleanFlag reset = new BooleanFlag();
		// A false result from either dialog ends the process with 0. The reset flag, filled by
		// CrashReportingSettings.createIfNeeded, suppresses the usage dialog for this start, and
		// the usage dialog is offered only when UsageStats.isDue with 30 holds.
		if (showDialogs && !CrashReportingSettings.createIfNeeded(settings, appPaths, reset)) {
			DisplayManager.disposeDisplay();
			System.exit(0);
		}

		if (showDialogs && !reset.getValue() && UsageStats.isDue(usage, 30)) {
			if (!UsageStatsDialog.showIfNeeded(settings, appPaths)) {
				DisplayManager.disposeDisplay();
				System.exit(0);
			}
		}

		// Stays empty unless running on macOS with detect.env left true; it becomes the
		// environment handed to NorteRexApplication.
		Map env = new HashMap<>();
		if (Platform2.isMacOs() && SystemProperties.getBoolean("detect.env", true)) {
			detectShellEnvironment(notificationService, executor, appPaths, env);
		}

		startupLog.info(
			"License type is '" + policy.getTypeName() +
				"', Review=" + policy.isDistributedReviewsEnabled() +
				", Identifier='" + policy.getLicenseId() + "'");

		// -1 stands for "no command server".
		int commandServerPort = commandServer != null ? commandServer.getPort() : -1;
		NorteRexApplication context = new NorteRexApplication(
			appPaths,
			distributedReviewSession,
			this.settings,
			appModel,
			notificationService,
			commandServerPort,
			env,
			executor,
			fileMonitor,
			simplifiedChinese,
			errorReporter,
			display);

		// The session's notifications and scheduled tasks are set up only now, since
		// setNotifications takes the context's app restarter.
		distributedReviewSession.setNotifications(notificationService, context.getAppRestarter());
		distributedReviewSession.scheduleActivation(executor);
		distributedReviewSession.scheduleOnPremiseCheck(executor);
		distributedReviewSession.startProfessionalTasks();
		// addJvmFlags receives the ToolbarModel returned by getBookmarks().getDefaultFileName()
		// and inserts the investigate action next to annotate when it is missing.
		addJvmFlags(appModel.getBookmarks().getDefaultFileName());

		checkRedundantGitHubCredentials(appModel, notificationService);

		checkUserGitConfig(appModel, notificationService, startupLog);

		// Runs asynchronously on the executor. The preferences opener comes from the context, and
		// no notification item is passed.
		verifyGitExecutable(
			appPaths,
			appModel.getSettings().getGitSettings(),
			usage,
			notificationService,
			executor,
			context.getPreferencesContext(),
			null,
			startupLog);

		showSocialMediaNotices(
			settings,
			policy,
			notificationService);

		ShutdownHooks.addHook("NorteRex app dispose", () -> context.dispose());

		// The Mac menu, tray icon and welcome page are set up on the UI thread.
		DisplayManager.asyncExec(
			() -> {
				installMacApplicationMenu(context, display);
				installSystemTray(context);

				openWelcomePage(
					setupShown,
					policy,
					finalBuild,
					settings);
			});

		// These commands take handlers from the context, so they are added only after
		// NorteRexApplication is built; LogWindowCommand is added only when
		// WorkingTreeIndexState.ENABLED is set.
		if (commandServer != null) {
			exitCommand.setShutdownHandler(context.getFrameManager());
			commandServer.addCommand(new SshCommand(context.getSshHandler()));
			commandServer.addCommand(new HttpCredentialsCommand(context.getHttpCredentialsHandler()));
			commandServer.addCommand(new CredentialHelperCommand(
				context.getAppModel().getFileIndex(),
				context.getSettingsStore(),
				context.getCredentialPrompt(),
				context.getProxySettings(),
				DisplayManager.getPlatformHelper().getRootScope()));
			if (WorkingTreeIndexState.ENABLED) {
				commandServer.addCommand(new LogWindowCommand(context.getRepositoryOpener()));
			}
			commandServer.addCommand(new LogCommand(context.getRepositoryOpener(), executor));
			commandServer.addCommand(new BlameWindowCommand(context.getRepositoryOpener(), executor));
			commandServer.addCommand(new DeepGitCommand(context.getRepositoryOpener(), executor));
			commandServer.addCommand(new OpenFrameCommand(context.getNavigator()));
			commandServer.addCommand(new RebaseInteractiveSocketHandler());
			commandServer.addCommand(new AddToolCommand(context.getAppModel()));
		}

		// The callback runs here only when runAfterUpdateCheck does not take a pending upgrade.
		runAfterUpdateCheck(
			context,
			() -> {
				writeStartupFile(appPaths);

				TaskKind taskKind = externalTool.getTarget();
				String targetPath = externalTool.getLabel();

				// Log, blame and deepGit tasks with a target are opened through handleUrl. When
				// that fails, the error is reported and the callback returns, so the dock listener
				// and background services are not started. Every other kind except background,
				// including wt, goes to reportError with its target, which may be null.
				boolean browseRepository = taskKind == TaskKind.log;
				boolean showTool =
					(browseRepository || taskKind == TaskKind.blame || taskKind == TaskKind.deepGit) &&
						targetPath != null;
				if (showTool) {
					if (!context.getRepositoryOpener().handleUrl(targetPath, externalTool)) {
						context.getRepositoryOpener().reportError(targetPath, browseRepository);
						return;
					}
				}
				else if (taskKind != TaskKind.background) {
					context.getRepositoryOpener().reportError(targetPath, browseRepository);
				}

				if (Platform2.isMacOs()) {
					DisplayManager.syncExec(() -> DockActivation.installDockListener(
						display,
						() -> context.getRepositoryOpener().openStartupView()));
				}

				// One environment provider is shared by the repository scanner and the background
				// fetcher.
				DelegatingEnvironmentProvider environmentProvider = new DelegatingEnvironmentProvider(
					context,
					true,
					DisplayManager.getPlatformHelper().getRootScope());

				BackgroundTaskTracker taskTracker = context.getBackgroundTaskTracker();
				RepositoryLocator repositoryLocator = appModel.getWorkspace();
				RepositoryBackgroundScanner.start(
					repositoryLocator,
					appModel.getBackupScheduler(),
					settings.getActionSettings(),
					environmentProvider,
					notificationService,
					fileMonitor,
					taskTracker,
					context.getFrameManager(),
					executor,
					usage);
				BackgroundFetcher.start(
					repositoryLocator,
					appModel.getBackupScheduler(),
					settings.getActionSettings(),
					appModel.getRemoteStates(),
					environmentProvider,
					taskTracker,
					() -> context.createFetchEnvironment(true, DisplayManager.getPlatformHelper().getRootScope()),
					notificationService,
					usage,
					executor);
				PeriodicRefresher.start(
					repositoryLocator,
					context.getFrameManager());
				MemoryWatchdog.install(
					context.getIdleTaskScheduler(),
					context.getAppModel().getWorkspace(),
					taskTracker,
					context.getSupportHost(),
					notificationService,
					context.getFrameManager(),
					executor);
			},
			updaterDirectoryCleaned,
			DisplayManager.getPlatformHelper().getRootScope());

		// The automatic update check runs once startup is done, on the UI thread it requires.
		DisplayManager.asyncExec(() -> context.getUpdater().checkForNewVersion(executor,
			new DefaultUrlOpener(context.getProxySettings(), DisplayManager.getPlatformHelper().getRootScope()), new HashMap()));
	}

	/**
	 * The notice key includes the version, e.g. "linux.gtkversion-3.22.30", so each distinct old
	 * version has its own key.
	 */
	private void checkGtkVersion(NotificationService notificationService) {
		if (Platform2.isLinux()) {
			final String minimum = "3.24";
			String version = DisplayManager.getGtkVersion();
			if (Comparators.compareDotted(version, minimum) < 0) {
				notificationService.publish(new Gtk3VersionWarning(
					this,
					"linux.gtkversion-" + version,
					null,
					"Old GTK3 version detected.",
					Severity.INFO,
					null,
					true,
					notificationService,
					version));
			}
		}
	}

	/**
	 * Nothing happens unless the swap-on-rebase flag is set. A silent migration just resets the
	 * flag; otherwise a notice carrying the settings is shown.
	 */
	private void checkConflictSolverOption(AppModel appModel, NotificationService notificationService) {
		ConflictSolverPreferences conflictSolverSettings = appModel.getSettings().getActionSettings().getConflictSolverSettings();
		if (!conflictSolverSettings.isSwapOnRebase()) {
			return;
		}

		if (ConflictSolverPreferences.isMigrationSilent()) {
			conflictSolverSettings.resetSwapOnRebase();
		}
		else {
			ReplacedOptionNotice dialog = new ReplacedOptionNotice(
				this,
				"swapOursTheirsOnRebaseTurnedIntoLLP",
				null,
				"Conflict Solver option changed!",
				Severity.INFO,
				null,
				true,
				notificationService,
				conflictSolverSettings);
			dialog.show();
		}
	}

	/**
	 * Copies the environment read by ShellEnvParser into env, without "_" and "PWD". On
	 * AppException env keeps its previous contents, an error notice is published and nothing is
	 * logged.
	 */
	private void detectShellEnvironment(NotificationService notificationService, Executor executor, AppPaths appPaths, Map env) {
		Logger2 envLogger = ShellEnvParser.LOG;
		ShellEnvParser shellEnvParser = new ShellEnvParser(executor);
		try {
			Map parsed = shellEnvParser.readEnvironment();
			parsed.remove("_"); //$NON-NLS-1$
			parsed.remove("PWD"); //$NON-NLS-1$
			env.putAll(parsed);
		}
		catch (AppException exception) {
			envLogger.error("failed to parse environment", exception);
			notificationService.publish(new GitEnvironmentWarning(
				this,
				"env.parse",
				null,
				"The shell environment could not be parsed.",
				Severity.ERROR,
				null,
				true,
				notificationService,
				appPaths));
			return;
		}

		envLogger.info("Detected shell environment:");
		LogUtils.logMap(env, envLogger, LogLevel.DEBUG);
	}

	/**
	 * Runs on Linux only. When the installed version cannot be detected, the bundled path simply
	 * becomes the sole candidate and no notice follows.
	 */
	private void checkBundledGit(
			GitExecutableSettings gitExecutableSettings,
			AppPaths paths,
			Executor executor,
			NotificationService notificationService,
			@NotNull UsageStats usage,
			Preferences preferences) {
		if (!Platform2.isLinux()) {
			return;
		}

		// findBundledGit returns null when no bundled Git exists, when it is already the
		// configured executable, when libcurl is too old, or when its version is unknown.
		Pair res = findBundledGit(
			paths,
			gitExecutableSettings,
			executor,
			usage);

		if (res == null) {
			return;
		}

		Path gitPathBundled = (Path)res.first;
		String gitVersionBundled = (String)res.second;

		if (gitVersionBundled == null) {
			return;
		}

		String gitVersionInstalled = GitExecutable.detectVersion(gitExecutableSettings.getExecutable(), executor);
		if (gitVersionInstalled == null) {
			gitExecutableSettings.setCandidates(Collections.singletonList(gitPathBundled));
			return;
		}

		// True when the bundled path is among the stored candidates while the configured
		// executable is another path; findBundledGit already returned null when the two are equal.
		final boolean gitExecutableIsBundled = gitExecutableSettings.getCandidates().contains(gitPathBundled);
		// With 2.30.0 installed and 2.43.0 bundled, compareDotted is negative, so the installed
		// Git counts as outdated and the early return below is skipped.
		boolean gitExecutableIsOutdated = Comparators.compareDotted(gitVersionInstalled, gitVersionBundled) < 0;

		if (gitExecutableIsBundled && !gitExecutableIsOutdated) {
			return;
		}

		// an installed Git below the minimum version is replaced by the bundled one without asking
		if (gitExecutableIsBundled && Comparators.compareDotted(gitVersionInstalled, GitVerifier.minimumVersion) < 0) {
			gitExecutableSettings.setExecutable(gitPathBundled);
			return;
		}

		// Reached when the bundled Git is not among the candidates, or when the installed one is
		// outdated but not below the minimum. The candidates are narrowed to the bundled path
		// before the notice is published.
		gitExecutableSettings.setCandidates(Collections.singletonList(gitPathBundled));
		notificationService.publish(new BundledGitNotice(
			this,
			"bundledGitDetected",
			null,
			"Bundled Git available.",
			Severity.INFO,
			null,
			true,
			notificationService,
			gitExecutableIsOutdated,
			gitVersionBundled,
			gitVersionInstalled,
			gitExecutableIsBundled,
			gitExecutableSettings,
			gitPathBundled,
			preferences));
	}

	/**
	 * A notice needs both a token-based GitHub account and a stored HTTP password whose remote id
	 * contains "github.com"; the loops stop at the first match of each.
	 */
	private void checkRedundantGitHubCredentials(@NotNull AppModel appModel, @NotNull NotificationService notificationService) {
		List<ProviderStore> credentials = appModel.getRepoCatalog().getConfiguredProviders();

		boolean hasGitHubAccounts = false;
		for (ProviderStore all : credentials) {
			if (all instanceof GitHubAccount te) {
				// Only accounts that use a token, on a host where the matching provider is
				// enabled, count; accounts that clone over SSH do not use the token for Git.
				if ((te.getRootUrl() == null && CredentialsGenerator.GITHUB_CLOUD_USE_TOKEN.getValueSynchronized() || te.getRootUrl() != null && CredentialsGenerator.GITHUB_ENTERPRISE_USE_TOKEN.getValueSynchronized()) &&
					!te.isUseSshUrl()) {
					hasGitHubAccounts = true;
					break;
				}
			}
		}

		if (!hasGitHubAccounts) {
			return;
		}

		boolean hasGitHubCredentials = false;

		List<StoredHttpPassword> httpCredentials = appModel.getFileIndex().getHttpPasswords();
		for (StoredHttpPassword entry : httpCredentials) {
			if (entry.getRemoteId().toLowerCase().contains("github.com")) {
				hasGitHubCredentials = true;
				break;
			}
		}

		if (!hasGitHubCredentials) {
			return;
		}

		// credentials for GitHub exist in addition to GitHub accounts: warn about redundancy
		GitHubOAuthNotice dialog = new GitHubOAuthNotice(
			this,
			"github",
			null,
			"Redundant GitHub credentials.",
			Severity.INFO,
			null,
			true,
			notificationService);
		dialog.show();
	}

	/**
	 * Both checks read the global Git config of the configured executable; a GitConfigException is
	 * only logged and skips the remaining checks.
	 */
	private void checkUserGitConfig(@NotNull AppModel appModel, @NotNull NotificationService notificationService, @NotNull Logger2 systemLog) {
		try {
			Config config = GitRepository.getGlobalConfig(GitExecutable.getConfig(appModel.getSettings().getGitSettings().getExecutable()));

			// With more than 10 repositories, gc.autoDetach counts as true when unset, so 11
			// repositories and no setting publish the notice, while 10 repositories never do.
			if (appModel.getWorkspace().getRepositories().size() > 10) {
				if (config.getBoolean("gc", null, "autoDetach", true)) {
					GcAutoDetachCheck dialog = new GcAutoDetachCheck(
						this,
						"problematicGcConfiguration",
						"gc.autoDetach",
						null,
						"Possibly problematic Git GC configuration",
						Severity.INFO,
						null,
						true,
						notificationService,
						appModel,
						systemLog);
					dialog.show();
				}
			}

			// Any svn-remote subsection in the global config shows a notice.
			var svnRemotes = config.getSubsectionNames("svn-remote");
			if (svnRemotes.size() > 0) {
				SvnRemoteConfigCheck dialog = new SvnRemoteConfigCheck(
					this,
					"userconfig.svn-remote",
					null,
					"Unexpected Git config items",
					Severity.INFO,
					null,
					true,
					notificationService);
				dialog.show();
			}
		}
		catch (GitConfigException configException) {
			systemLog.error("error loading user config", configException);
		}
	}

	/**
	 * Package-private and final. With no executable configured it returns at once; otherwise
	 * RepositoryScanTask runs on the executor and the call returns before the check is done. Both
	 * nullable arguments are passed to the task unchanged.
	 */
	final void verifyGitExecutable(
			@NotNull AppPaths appPaths,
			@NotNull GitExecutableSettings gitExecutableSettings,
			@NotNull UsageStats usage,
			@NotNull NotificationService notificationService,
			@NotNull Executor executor,
			@Nullable PreferencesDialogOpener preferencesDialogOpener,
			@Nullable Notification2 notificationManagerItem,
			@NotNull Logger2 systemLog) {
		Path gitExecutable = gitExecutableSettings.getExecutable();
		if (gitExecutable == null) return;

		RepositoryScanTask task = new RepositoryScanTask(
			this,
			gitExecutable,
			executor,
			notificationManagerItem,
			notificationService,
			systemLog,
			preferencesDialogOpener,
			appPaths,
			gitExecutableSettings,
			usage);

		executor.execute(task);
	}

	/**
	 * Runs on Windows only and is controlled by the prefixed startup.elevationCheck property. A
	 * missing SystemRoot variable ends the process with 1, and an IOException while creating the
	 * probe file counts as not elevated and returns.
	 */
	private void checkElevation() {
		String key = SystemProperties.prefixKey("startup.elevationCheck");
		if (Platform2.isWindows() && SystemProperties.getBooleanProperty(key, true)) {
			String systemRoot = System.getenv("SystemRoot");
			if (systemRoot == null) {
				MessageDialogs.showError(
					"sgApplicationCouldNotDetermineSystemRoot",
					"Start Up",
					"Could not determine %SystemRoot% environment variable.",
					GitUser.getAuthorEmail() +
						" requires the system root to determine whether it's running elevated.",
					false,
					DisplayManager.getPlatformHelper().getRootScope());
				System.exit(1);
			}

			Path dir = Paths.get(systemRoot);
			Path tempFile;
			try {
				tempFile = Files.createTempFile(dir, "norterex", "tmp");
			}
			catch (IOException exception) {
				return;
			}
			// The probe file is deleted before the dialog is shown, and the process then exits
			// with 1.
			if (Files.exists(tempFile)) {
				// being able to create a file in the system root indicates that the app runs elevated
				PathUtils.deleteFile(tempFile);

				MessageDialogs.showError(
					"sgApplicationStartedWithElevation",
					"Start Up",
					GitUser.getAuthorEmail() + " has been started with elevation.",
					GitUser.getAuthorEmail() +
						" has detected that it's running in elevated mode which is not expected, but may be the result of an upgrade. Please restart " +
						GitUser.getAuthorEmail() + " manually.",
					false,
					DisplayManager.getPlatformHelper().getRootScope());
				System.exit(1);
			}
		}
	}

	/**
	 * Returns false when the directory already exists and true when it was created; it exits with
	 * -1 when creation fails.
	 */
	private boolean ensureSettingsDirectory(AppPaths appPaths) {
		Path settingsDir = appPaths.getSettingsPath();
		if (Files.isDirectory(settingsDir)) {
			return false;
		}

		if (!PathUtils.createDirectories(settingsDir)) {
			System.err.println(
				"Could not find/create directory \"" +
					PathUtils.getAbsolutePath(settingsDir) +
					"\"!");
			System.exit(-1);
		}

		return true;
	}

	@Nullable
	private Boolean prepareSettings(AppPaths appPaths, VmOptionsFile vmOptionsFile, boolean createdSettingsDirectory) {
		Logger2 startupLogger = Log.getLogger("startup");

		Path settingsDir = appPaths.getSettingsPath();

		Boolean updateCheckExists = null;
		if (createdSettingsDirectory) {
			// Precondition: ensureSettingsDirectory has just created the directory.
			Assertions.assertTrue(Files.isDirectory(settingsDir));

			//
			// Import settings from older versions
			//

			updateCheckExists = Boolean.FALSE;
			// Stays FALSE for a non-default settings location, where no import is tried.
			if (appPaths.isDefaultLocation()) {
				updateCheckExists = importOldSettings(settingsDir, startupLogger);
			}

			copyDefaultFile("accelerators.yml", appPaths, startupLogger);
			copyDefaultFile("devops.yml", appPaths, startupLogger);
			copyDefaultFile("credentials.yml", appPaths, startupLogger);
			copyDefaultFile("hosting-providers.yml", appPaths, startupLogger);
			copyDefaultFile("preferences.yml", appPaths, startupLogger);
			copyDefaultFile("repositories.yml", appPaths, startupLogger);
			copyDefaultFile("repository-grouping.yml", appPaths, startupLogger);
			copyDefaultFile("tools.yml", appPaths, startupLogger);
			copyDefaultFile("ui-config.yml", appPaths, startupLogger);
			copyDefaultFile("ui-state.yml", appPaths, startupLogger);

			copyDefaultFile("norterex.properties", appPaths, startupLogger);

			copyDefaultFile("light-patch.theme", appPaths, startupLogger);
			copyDefaultFile("dark-patch.theme", appPaths, startupLogger);

			// The license default is copied with overwrite; the other defaults go through
			// copyDefaultFile.
			copyDefaultFileOverwrite("license", appPaths, true, startupLogger);

			copyNativeFiles(List.of(
				"license",
				"accelerators.yml",
				"credentials.yml",
				"devops.yml",
				"hosting-providers.yml",
				"passwords"), knownVersions, settingsDir, startupLogger);
		}

		// Runs on every start, not only for a new directory.
		vmOptionsFile.delete();

		migrateBugtrackerFiles(settingsDir);

		//
		// eventually replace files
		//

		String settingsToReplaceValue =
			SystemProperties.getString(
				"startup.settingsToReplaceFromDefault",
				SystemProperties.getString("startup.settingsToReplaceFromDefaults", (String)null));
		// "startup.settingsToReplaceFromDefault" wins, and "startup.settingsToReplaceFromDefaults"
		// is only its fallback. Files are matched by a ".yml" suffix lowercased with Locale.ROOT,
		// so ".YML" matches too.
		if (settingsToReplaceValue != null) {
			List<String> paths = StringUtils.split(settingsToReplaceValue, ", ", false);

			// make sure to write defaults first
			for (String path : paths) {
				// If any listed .yml file is missing locally, one AppModel is created and flushed
				// so that the files exist before they are patched or copied; the break stops after
				// the first missing file.
				if (path.toLowerCase(Locale.ROOT).endsWith(".yml")) {
					Path yamlPath = PathUtils.resolveChild(appPaths.getSettingsPath(), path);
					if (!Files.isRegularFile(yamlPath)) {
						AppModel appModel = new AppModel(new HashSet<>(), appPaths, null);
						appModel.flush(false);
						break;
					}
				}
			}

			// A listed .yml file with a "<name>.patch" in the default settings directory is
			// patched in place; otherwise the default file, if present, overwrites the local one.
			// For "tools.yml", "tools.yml.patch" is tried first, while "norterex.properties" is
			// simply copied.
			for (String path : paths) {
				Path localPath = PathUtils.resolveChild(appPaths.getSettingsPath(), path);
				// check if file patch available
				if (path.toLowerCase(Locale.ROOT).endsWith(".yml")) {
					Path patchFile = PathUtils.resolveChild(appPaths.getDefaultSettingsDir(), path + ".patch");
					if (Files.isRegularFile(patchFile)) {
						SettingsFiles.applyPatch(patchFile, localPath);
						continue;
					}
				}
				Path defaultPath = PathUtils.resolveChild(appPaths.getDefaultSettingsDir(), path);
				if (Files.isRegularFile(defaultPath)) {
					copyFile(defaultPath, localPath, true, startupLogger);
				}
			}
		}

		// Loaded after the replacements above so that a replaced norterex.properties is the one
		// read.
		settings = vmOptionsFile.loadOptions();
		// An explicit ssh.defaultUser in the settings is kept; only a missing one takes the system
		// user name.
		settings.putIfAbsent("ssh.defaultUser", SystemProperties.userName);

		return updateCheckExists;
	}

	/**
	 * initSettings runs before the first log line. Failing to read the installed build number only
	 * logs a warning.
	 */
	private void logStartupInfo(AppPaths appPaths, FileLoggerFactory loggingConfig) {
		initSettings(appPaths, loggingConfig);

		Logger2 startupLogger = Log.getLogger("norterex.system");
		startupLogger.info(GitUser.getAuthorEmail() + " version " + NorteRexBuild.getInstance().getDescription2());
		startupLogger.info(GitUser.getAuthorEmail() + " running build " + NorteRexBuild.getInstance().getBuildNumber());
		try {
			int currentBuild = BootloaderHelper.readBuildInfo(BootloaderHelper.getInstallRoot()).getBuildNumber();
			startupLogger.info(GitUser.getAuthorEmail() + " installed build " + currentBuild);
		}
		catch (IOException exception) {
			startupLogger.warn("Could not read installation build number", exception);
		}

		logSystemProperties();

		logAppRoots(appPaths, startupLogger);
	}

	private ErrorReporter initErrorReporting(Executor executor) {
		TraceUrlProvider traceUrlProvider = new TraceUrlProvider(this, executor);

		// GlobalSettings.bugReportingEnabled decides both sides: when it is false, BugReporter
		// gets no config and ErrorReporter gets null report URLs. When it is true, the URLs can be
		// overridden with the bug.report.url and crash.report.url properties.
		boolean debugMode = GlobalSettings.bugReportingEnabled;
		BugReporter.setConfig(
			debugMode
				? traceUrlProvider
				: null);

		ErrorReporter errorReporter = ErrorReporter.create(
			NorteRexBuild.getInstance(),
			debugMode
				? SystemProperties.getString("bug.report.url", "https://api.examplesoft.example/api/bugreport/norterex")
				: null,
			debugMode
				? SystemProperties.getString("crash.report.url", "https://api.examplesoft.example/api/crashreport/norterex")
				: null,
			new MemoryMappedIoErrorHandler(),
			executor);
		Action.setLogLevel(LogLevel2.INFO);
		if (NorteRexBuild.getInstance().isDownloadable()) {
		}

		Logger2 errorLogger = Log.getLogger("norterex.system");
		LogUtils.logClassPath(NorteRexLauncher.class.getClassLoader(), errorLogger);
		// Uncaught errors are passed to BugReporter.reportSilently.
		UncaughtErrorLogger.setHandler(exception -> BugReporter.getInstance().reportSilently((Throwable) exception));
		installGcMonitor();

		installSwtLeakDetection(errorReporter);
		return errorReporter;
	}

	/**
	 * Skipped on macOS. The installation directory and its lib and bin subdirectories are
	 * registered, plus a source-tree lib directory in non-release builds.
	 */
	private void registerLibraryPaths(AppPaths appPaths) {
		if (Platform2.isMacOs()) {
			return;
		}

		Path installationPath = appPaths.getInstallDir();
		LibraryPathRegistry libraryPathRegistry = LibraryPathRegistry.getInstance();
		libraryPathRegistry.addLibraryPath(installationPath);
		libraryPathRegistry.addLibraryPath(installationPath.resolve("lib"));
		libraryPathRegistry.addLibraryPath(installationPath.resolve("bin"));

		if (!DebugFlags.isRelease()) {
			libraryPathRegistry.addLibraryPath(installationPath.resolve("src/base/components/file/lib"));
		}
	}

	/**
	 * Returns Pair(license status, whether a setup dialog was built); every path that ends without
	 * a valid license terminates the process.
	 */
	private Pair checkLicenseAtStartup(
			AppPaths appPaths,
			ActivationManager activationManager,
			AppModel appModel,
			Executor executor) {
		Logger2 startupLogger = Log.getLogger("startup");

		startupLogger.info("machine ids       : " + activationManager.getCachedLicenses());

		VirtualMachineDetector virtTypeDetector = activationManager.getEventLog();
		VirtualizationType vmType = virtTypeDetector.getVendor();
		DetectionConfidence confidenceLevel = virtTypeDetector.getConfidence();
		startupLogger.info("board manufacturer: " + virtTypeDetector.getManufacturer());
		startupLogger.info("board name        : " + virtTypeDetector.getProductName());
		// The BIOS version is logged only when startup.logBiosVersion is true.
		if (SystemProperties.getBoolean("startup.logBiosVersion", false)) {
			startupLogger.info("bios version      : " + virtTypeDetector.getBiosVersion());
		}
		startupLogger.info("vm type           : " + vmType + "/" + confidenceLevel);

		GlobalSettings settings = appModel.getSettings();
		LicenseStatus2 licenseStatus = activationManager.refreshOnPremiseLicense();
		// An array, so that the dialog lambda can record that it ran.
		boolean[] setupDone = {false};

		// Holds the settings' showSetup flag; when it is true, setup runs even if the license does
		// not require it.
		boolean isCommandServerMode = appModel.getSettings().isShowSetup();
		if (licenseStatus.requiresSetup() || isCommandServerMode) {
			// The process exits with -1 after the on-premise failure dialog, whatever that dialog
			// returns.
			if (activationManager.isOnPremiseFetchFailed()) {
				BlockingLoader.succeeds(
					() -> {
						MessageDialog2 dialog = MessageDialog2.warn(
							"sgStartupOnPremiseInitialFetchFailed",
							"License",
							"Failed to fetch license.",
							"Your NorteRex installation has been configured to fetch the license from an on-premise license server, " +
								"but this server could not be reached. Please contact your administrator.",
							true,
							DisplayManager.getPlatformHelper().getRootScope());
						dialog.setTitle3("Exit");
						dialog.setActionHandlers(new DialogOptions(false, false, false), BrowserHyperlinkHandler.LINK_ACTION);
						return dialog;
					});

				DisplayManager.disposeDisplay();
				System.exit(-1);
			}

			// showExpiryMessage is called with releasePreview false, so an EXPIRED status always
			// ends the process here.
			if (licenseStatus == LicenseStatus2.EXPIRED) {
				showExpiryMessage(
					"Version Expired",
					ExpiredLicensePanel.expiredMessage(),
					ExpiredLicensePanel.upgradeHint(),
					true,
					NorteRexBuild.getInstance().getDescription(),
					false);
			}

			// An expired evaluation is not activated again; it goes to LicensePage below.
			if (licenseStatus != LicenseStatus2.EVALUATION_EXPIRED) {
				licenseStatus = activationManager.activateLicense();
			}

			if (licenseStatus.requiresSetup() || isCommandServerMode) {
				// Non-release builds only. The value "gitPath,licensePath" supplies both, so it
				// needs at least two comma-separated parts, e.g. "/usr/bin/git,/tmp/license". A
				// failed license copy becomes a BugException.
				String simpleMode = SystemProperties.getString("debug.fastSetup", (String)null);
				if (!DebugFlags.isRelease() && simpleMode != null) {
					String[] values = simpleMode.split(",");

					settings.setShowSetup(false);
					if (settings.getGitSettings().getExecutable() == null) {
						settings.getGitSettings().setExecutable(Paths.get(values[0]));
					}
					try {
						FileUtils2.copyFile(Paths.get(values[1]), appPaths.getSettingsPath().resolve("license"));
					}
					catch (IOException exception) {
						throw new BugException(exception);
					}
					activationManager.getLicenseStatus();
				}
				else {
					LicenseStatus2 finalLicenseStatus = licenseStatus;
					// When the setup dialog does not succeed, the process exits with 1; otherwise
					// showSetup is cleared.
					if (!BlockingLoader.succeeds(
						() -> {
							ShellScope mc = DisplayManager.getPlatformHelper().getRootScope();

							setupDone[0] = true;
							return finalLicenseStatus != LicenseStatus2.EVALUATION_EXPIRED
								? new SetupWizard(finalLicenseStatus, activationManager, appPaths, appModel, executor, mc)
								: new LicensePage(
									finalLicenseStatus,
									activationManager,
									executor,
									null,
									mc);
						})) {
						DisplayManager.disposeDisplay();
						System.exit(1);
					}
					appModel.getSettings().setShowSetup(false);
				}
			}
		}

		// The final gate for every path above.
		if (!activationManager.hasValidLicense()) {
			DisplayManager.disposeDisplay();
			System.exit(1);
		}

		return new Pair(licenseStatus, setupDone[0]);
	}

	/**
	 * A non-professional license changes the update mode to DOWNLOAD when it was NONE. After that
	 * the license notification and the non-commercial check run.
	 */
	private void applyLicense(
			ActivationManager activationManager,
			AppModel appModel,
			NotificationService notificationService,
			LicenseStatus2 licenseStatus) {
		GlobalSettings settings = appModel.getSettings();

		LicenseDetails licenseDetails = activationManager.createLicenseView();
		boolean isInCore = licenseDetails.getType() != LicenseType.professional;
		if (isInCore && settings.getUpdateCheck().getMode() == UpdateAction.NONE) {
			settings.getUpdateCheck().setMode(UpdateAction.DOWNLOAD);
		}

		showLicenseNotification(activationManager, notificationService);

		checkNonCommercialLicense(activationManager.createLicenseView(), notificationService);
	}

	/**
	 * Only for non-commercial licenses. It asserts that the build is not valid for
	 * nonCommercialLimit, and shows a warning when the build is valid for nonCommercialWarning.
	 */
	private void checkNonCommercialLicense(LicenseDetails licenseDetails, NotificationService notificationService) {
		LicenseType licenseType = licenseDetails.getType();
		if (licenseType != LicenseType.nonCommercial) {
			return;
		}

		NorteRexBuild build = NorteRexBuild.getInstance();

		Assertions.assertTrue(!build.isValidFor(LicenseEvent.nonCommercialLimit));
		if (build.isValidFor(LicenseEvent.nonCommercialWarning)) {
			NonCommercialLicenseNotice dialog = new NonCommercialLicenseNotice(
				this,
				"too-old",
				null,
				"Please install the most recent version of " + GitUser.getAuthorEmail() + ".",
				Severity.WARNING,
				null,
				false,
				notificationService,
				build);
			dialog.show();
		}
	}

	/**
	 * macOS only: installs the application menu on the display, with a preferences action bound to
	 * the root scope.
	 */
	private void installMacApplicationMenu(NorteRexApplication appContext, @NotNull Display display) {
		if (!Platform2.isMacOs()) {
			return;
		}

		ShellScope mc = DisplayManager.getPlatformHelper().getRootScope();

		GitPreferencesAction dock = new GitPreferencesAction(
			appContext.getPreferencesContext(),
			mc);

		RepositoryContextMenu menu = new RepositoryContextMenu(
			this,
			appContext,
			mc,
			dock);

		menu.install(GitUser.getAuthorEmail(), appContext.getFrameManager(), display);
	}

	/**
	 * Clicking the tray icon opens the repository opener with defaults and no target.
	 */
	private void installSystemTray(NorteRexApplication appContext) {
		SystemTrayIcon element = SystemTrayFactory.create(
			appContext.getFrameManager(),
			Icons.getIconSizes(),
			null,
			appContext.getTrayMenu());
		element.setToolTip(GitUser.getAuthorEmail() + " " + NorteRexBuild.getInstance().getDownloadUrl());

		element.setClickHandler(() -> RepositoryOpenContext.openWithDefaults(appContext.getRepositoryOpener(), null));
	}

	private void checkBetaExpiration() {
		Boolean beta = NorteRexBuild.getInstance().getPreviewStatus();

		if (beta != null) {
			showExpiryMessage(
				"Beta Version Expired",
				"This beta version expired.",
				"Please download and install a new one or a release version.",
				false,
				"https://www.examplesoft.example/norterex/preview",
				beta);
		}
	}

	/**
	 * When offerPendingUpgrade returns true, r has been handed to it and onStartupFinished is
	 * skipped here. Otherwise onStartupFinished runs, followed by r on the calling thread.
	 */
	private void runAfterUpdateCheck(@NotNull NorteRexApplication appContext, @NotNull Runnable r, @Nullable Boolean updateCheckExists, @NotNull ShellScope mc) {
		InstallationUpdater installationUpdater = new InstallationUpdater(appContext.getExecutor());
		UpdateSettings updateCheck = appContext.getAppModel().getSettings().getUpdateCheck();
		if (installationUpdater.offerPendingUpgrade(
			appContext.getUpdater().getUpdater(),
			r,
			NorteRexBuild.getInstance(),
			appContext.getDistributedReviewSession().createLicenseView().getValidUntil(),
			updateCheck,
			mc)) {
			return;
		}
		appContext.onStartupFinished(updateCheckExists);

		r.run();
	}

	/**
	 * Hyperlinks are enabled only when showHyperlinkLink is set. The method returns only for a
	 * preview whose dialog set the reset flag; in every other case the display is disposed and the
	 * process exits with -1.
	 */
	private void showExpiryMessage(
			String title,
			String message,
			String title2,
			boolean showHyperlinkLink,
			String downloadUrl,
			boolean releasePreview) {
		BooleanFlag reset = new BooleanFlag();
		BlockingLoader.succeeds(
			() -> {
				MessageDialog la = new StartupExpiredDialog(
					title,
					message,
					downloadUrl,
					releasePreview,
					title2,
					DisplayManager.getPlatformHelper().getRootScope(),
					reset);
				if (showHyperlinkLink)
					la.setActionHandlers(new DialogOptions(false, true, false), BrowserHyperlinkHandler.LINK_ACTION);
				return la;
			});

		if (releasePreview && reset.getValue()) {
			return;
		}

		DisplayManager.disposeDisplay();
		System.exit(-1);
	}

	// ---------------------------------------- Misc ----------------------------------------

	private void initGit() {
		// Installs the global Git settings before SSH logging and networking are configured.
		GitRepository.installGlobalSettings();
	}

	private void applyGitVersion(AppModel appModel) {
		String gitPath = getGitVersion(appModel);
		if (gitPath != null) {
			GitUser.setRepoPath(gitPath);
		}
	}

	@Nullable
	private String getGitVersion(@NotNull AppModel appModel) {
		// Returns GitExecutable.getUserEmail for the configured executable; the result may be
		// null.
		Path gitExecutable = appModel.getSettings().getGitSettings().getExecutable();
		return GitExecutable.getUserEmail(gitExecutable);
	}

	private void initSshLogging(AppPaths appPaths) throws IOException {
		// Only when defaultConnectionLogging is true: git-ssh.log in the settings directory is
		// opened, replacing earlier content because Files.newOutputStream truncates by default.
		// The class path is written to it, and TraceLog writes there too. Otherwise TraceLog's
		// output is set to null.
		PrintStream rawOutput = SystemProperties.getBoolean("defaultConnectionLogging", false)
			? new PrintStream(Files.newOutputStream(appPaths.getSettingsPath().resolve("git-ssh.log")), false, StandardCharsets.UTF_8)
			: null;
		TraceLog.setOutput(rawOutput);
		if (rawOutput != null) {
			StreamLogger sshLogger = new StreamLogger(rawOutput, LogLevel2.INFO);
			LogUtils.logClassPath(NorteRexLauncher.class.getClassLoader(), sshLogger);
			rawOutput.flush();
		}
	}

	/**
	 * Three tiers are checked in order. Developers outside profiling get strict blame, forced topo
	 * filtering, and NodeCache with Integer.MAX_VALUE and a throwing handler. Preview builds
	 * outside profiling get status assertions and NodeCache with 100000. Everything else gets null
	 * and the silent handler. CompareBlockBuilder passes exceptions through on the preview and rc
	 * channels and reports them silently otherwise.
	 */
	private void initAssertions() {
		MessageDialog.prepareAndShow();
		FsPath.setAssertionsEnabled(DebugFlags.isExpensiveAssertionsEnabled());

		SilentLogHandler silentLogHandler = new SilentLogHandler(this, "silent");

		ReleaseChannel buildChannel = NorteRexBuild.getInstance().getChannel();
		if (DebugFlags.isDeveloper() && !DebugFlags.isProfiling()) {
			StatusScanner2.enableAssertions();
			TopoFilterProcessor.forceTopoFiltering();

			NodeCache.configure(Integer.MAX_VALUE, RootsAssertionHandler.THROWING);
			Blame.setStrict(true);
		}
		else if (buildChannel == ReleaseChannel.preview && !DebugFlags.isProfiling()) {
			StatusScanner2.enableAssertions();
			NodeCache.configure(
				100000,
				DebugFlags.isDeveloper() ? RootsAssertionHandler.THROWING : silentLogHandler);

			Blame.setStrict(false);
		}
		else {
			NodeCache.configure(null, silentLogHandler);
			Blame.setStrict(false);
		}

		CompareBlockBuilder.setHandler(
			buildChannel == ReleaseChannel.preview || buildChannel == ReleaseChannel.rc ?
				LocalizedExceptionHandler.PASS_THROUGH :
				(dk) -> BugReporter.getInstance().report("SILENT\n", dk));
	}

	// ---------------------------------------- settings migration ----------------------------------------

	private boolean importOldSettings(Path settingsDir, Logger2 startupLogger) {
		// Local copy because on Linux the older legacy folders live under ~/.norterex instead of
		// the default base directory, and the field must stay unchanged.
		Path baseDirectory = this.baseDirectory;
		// Newest first: the first existing directory is imported and ends the search, so with both
		// 24.1 and 23.1 present only 24.1 is used.
		for (String version : knownVersions) {
			if (importSettingsFrom(baseDirectory.resolve(version), settingsDir, startupLogger)) {
				return true;
			}
		}
		// 18.2 is tried with the base directory before the Linux switch below, so it is never
		// looked up under ~/.norterex.
		if (importLegacySettingsFrom(baseDirectory.resolve("18.2"), settingsDir, true, startupLogger)) {
			return true;
		}
		if (Platform2.isLinux()) {
			baseDirectory = PathUtils.toPathFromParts(
				SystemProperties.userHome,
				".norterex"); //$NON-NLS-1$
		}
		// The || chain stops at the first existing directory, so only the newest legacy version
		// found is imported; versions 5 and older never copy norterex.properties.
		return importLegacySettingsFrom(baseDirectory.resolve("18.1"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("17.1"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("17"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("8.1"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("8"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("7.2"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("7.1"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("7"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("6.5"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("6"),
			settingsDir,
			true,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("5"),
			settingsDir,
			false,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("4.6"),
			settingsDir,
			false,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("4.5"),
			settingsDir,
			false,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("4"),
			settingsDir,
			false,
			startupLogger) || importLegacySettingsFrom(baseDirectory.resolve("3"),
			settingsDir,
			false,
			startupLogger);
	}

	private boolean importSettingsFrom(Path oldDir, Path newDir, Logger2 log) {
		// Returns true whenever oldDir is a directory, regardless of which files were there to
		// copy.
		if (!Files.isDirectory(oldDir)) {
			return false;
		}

		// data
		copyResourceFile("passwords", oldDir, newDir, log);
		copyResourceFile("repository-cache", oldDir, newDir, log);

		// legacy properties
		copyResourceFile("norterex.properties", oldDir, newDir, log);
		copyResourceFile("my-words.dic", oldDir, newDir, log);

		// server yml
		copyResourceFile("accelerators.yml", oldDir, newDir, log);

		// An old bugtracker.yml is offered as devops.yml only when no devops.yml exists yet,
		// before the old devops.yml itself is copied.
		copyFileIfMissing(oldDir.resolve("bugtracker.yml"), newDir.resolve("devops.yml"), log);
		copyResourceFile("devops.yml", oldDir, newDir, log);

		copyResourceFile("credentials.yml", oldDir, newDir, log);
		copyResourceFile("hosting-providers.yml", oldDir, newDir, log);
		copyResourceFile("notifications.yml", oldDir, newDir, log);
		copyResourceFile("preferences.yml", oldDir, newDir, log);
		copyResourceFile("repositories.yml", oldDir, newDir, log);
		copyResourceFile("repository-grouping.yml", oldDir, newDir, log);
		copyResourceFile("tools.yml", oldDir, newDir, log);
		copyResourceFile("ui-config.yml", oldDir, newDir, log);
		copyResourceFile("ui-state.yml", oldDir, newDir, log);

		// license file
		copyResourceFile("license", oldDir, newDir, log);
		copyResourceFile("deepgit-license", oldDir, newDir, log);

		// theme files
		copyResourceFile("dark-patch.theme", oldDir, newDir, log);
		copyResourceFile("light-patch.theme", oldDir, newDir, log);

		return true;
	}

	private boolean importLegacySettingsFrom(Path oldDir, Path newDir, boolean copySettings, Logger2 log) {
		// Same contract as importSettingsFrom, for the XML layout; norterex.properties is copied
		// only when copySettings is true.
		if (!Files.isDirectory(oldDir)) {
			return false;
		}

		// data
		copyResourceFile("passwords", oldDir, newDir, log);

		// legacy properties
		if (copySettings) {
			copyResourceFile("norterex.properties", oldDir, newDir, log);
		}
		copyResourceFile("my-words.dic", oldDir, newDir, log);

		// xml
		copyResourceFile("bugtracker-settings.xml", oldDir, newDir, log);
		// An old file named bucktracker-settings.xml fills bugtracker-settings.xml only when that
		// file is still missing.
		copyFileIfMissing(oldDir.resolve("bucktracker-settings.xml"), newDir.resolve("bugtracker-settings.xml"), log);
		copyResourceFile("accelerators.xml", oldDir, newDir, log);
		copyResourceFile("confirmations.xml", oldDir, newDir, log);
		copyResourceFile("credentials.xml", oldDir, newDir, log);
		copyResourceFile("hostingProviders.xml", oldDir, newDir, log);
		copyResourceFile("notifications.xml", oldDir, newDir, log);
		copyResourceFile("projects.xml", oldDir, newDir, log);
		copyResourceFile("repositories.xml", oldDir, newDir, log);
		copyResourceFile("repository-cache.xml", oldDir, newDir, log);
		copyResourceFile("settings.xml", oldDir, newDir, log);
		copyResourceFile("tools.xml", oldDir, newDir, log);
		copyResourceFile("ui-config.xml", oldDir, newDir, log);
		copyResourceFile("ui-settings.xml", oldDir, newDir, log);

		// license file
		copyResourceFile("license", oldDir, newDir, log);

		return true;
	}

	private void initTempDirs(AppModel appModel, NotificationService notificationService, Executor executor, AppContext appContext) {
		// Schedules the wipe of the model's temp directories and registers the same registry with
		// AppContext.
		TempDirRegistry tempDirRegistry = appModel.getHooks().getTempDirs();
		tempDirRegistry.scheduleWipe(notificationService, executor);
		appContext.setTempDirRegistry(tempDirRegistry);
	}

	private void checkObsoleteProperties(NotificationService notificationService) {
		// The two prefixed properties are reported whenever they are set.
		// github.commitCommentPageLimit is reported only when it reads above 0, within the range 0
		// to Integer.MAX_VALUE. Deprecated keys in the loaded settings field are checked last.
		reportObsoleteProperty(SystemProperties.prefixKey("core.push.recurseSubmodules"), notificationService);
		reportObsoleteProperty(SystemProperties.prefixKey("core.push.recurseSubmodulesCheck"), notificationService);
		if (SystemProperties.getInt("github.commitCommentPageLimit", 0, Integer.MAX_VALUE, 0) > 0) {
			new GitHubCommentWarning(
				this,
				"obsolete-system-property-" + "github.commitCommentPageLimit",
				null,
				"System property '" + "github.commitCommentPageLimit" + "' is not supported anymore.",
				Severity.WARNING,
				null,
				true,
				notificationService).show();
		}

		settings.checkDeprecatedProperties(notificationService);
	}

	private static void openWelcomePage(boolean setupShown, DistributedReviewSessionPolicy policy, NorteRexBuild build, GlobalSettings settings) {
		// Opens the welcome page only after a setup dialog, for an evaluation license on a
		// non-downloadable build. setup.welcomeUrl.evaluation overrides the URL and an empty value
		// disables opening; the default URL carries the URL-encoded getDownloadUrl() value and
		// machine id.
		if (setupShown && policy.isEvaluation() && !build.isDownloadable()) {
			String url = SystemProperties.getString("setup.welcomeUrl.evaluation",
				"https://www.examplesoft.example/norterex/welcome/?version=" + StringUtils.urlEncode(build.getDownloadUrl()) + "&main="
					+ StringUtils.urlEncode(settings.getOrCreateMachineId()));
			if (url.length() > 0) {
				BrowserLauncher.open(url);
				ThreadUtils.sleepSeconds(1.0);
			}
		}
	}

	@SneakyThrows
	private static void migrateBugtrackerFiles(Path settingsDir) {
		// Moves each file forward only into a missing target, bugtracker-settings.yml to
		// bugtracker.yml and then to devops.yml, so a lone bugtracker-settings.yml ends up as
		// devops.yml. Once devops.yml exists, both older names are deleted. IOExceptions escape
		// unchecked through @SneakyThrows.
		Path bugtrackerSettings = settingsDir.resolve("bugtracker-settings.yml");
		Path bugtracker = settingsDir.resolve("bugtracker.yml");
		Path devops = settingsDir.resolve("devops.yml");

		if (Files.isRegularFile(bugtrackerSettings)) {
			if (!Files.isRegularFile(bugtracker)) {
				Files.move(bugtrackerSettings, bugtracker);
			}
		}

		if (Files.isRegularFile(bugtracker)) {
			if (!Files.isRegularFile(devops)) {
				Files.move(bugtracker, devops);
			}
		}

		if (Files.isRegularFile(devops)) {
			Files.deleteIfExists(bugtrackerSettings);
			Files.deleteIfExists(bugtracker);
		}
	}

	// ---------------------------------------- debugging ----------------------------------------

	private static void listIndex(GitRepository repository, PrintStream output) {

		// With listIndex.queryRepository true, the default, each non-gitlink blob is read to print
		// its size; gitlinks get a blank 12-wide column instead.
		boolean full = SystemProperties.getBoolean("listIndex.queryRepository", true);

		DirCacheParser.parseFile(
			repository.getIndexFile(),
			(nameBytes, length, objectId, stale, stage, assumeValid, skipWorktree, intentToAdd, fileMode, ctime, mtime, dev, ino) -> {

				StringBuilder buffer = new StringBuilder();
				// Each line holds the mode, object id, optional blob size, stage, index length,
				// mtime, the flags V (assume valid), A (intent to add), S (skip worktree) and !
				// (stale), and finally the UTF-8 path.
				buffer.append(fileMode);
				buffer.append("  ");
				buffer.append(objectId.toHexString());
				if (full) {
					buffer.append("  ");
					if (fileMode != GitFileMode.GITLINK) {
						GitRepository.readBlob(
							repository,
							objectId,
							stream -> {
								// The whole blob is read into memory just to count its bytes.
								buffer.append(StringUtils.padEndAt(String.valueOf(ContentStreamSource.readBytes(stream).length), 12, 0, ' '));
								return null;
							});
					}
					else {
						buffer.append(StringUtils.padEndAt("", 12, 0, ' '));
					}
				}
				buffer.append("  ");
				buffer.append(stage.getNumber());
				buffer.append("  ");
				buffer.append(StringUtils.padEndAt(String.valueOf(length), 12, 0, ' '));
				buffer.append("  ");
				// mtime comes in nanoseconds; it is printed with 6 fractional digits, but
				// SimpleDateFormat only has milliseconds, so they appear zero-padded.
				buffer.append(timestampFormat.format(Long.valueOf(mtime / 1000000)));
				buffer.append("  ");
				buffer.append(assumeValid ? "V" : " ");
				buffer.append(intentToAdd ? "A" : " ");
				buffer.append(skipWorktree ? "S" : " ");
				buffer.append(stale ? "!" : " ");
				buffer.append("  ");
				buffer.append(new String(nameBytes, StandardCharsets.UTF_8));

				output.println(buffer.toString());

				return true;
			},
			true);
	}

	private static void printStatus(Path repositoryRoot, Path gitExecutable) {
		// Backs --list-index: opens the repository with the given Git executable and lists its
		// index on standard output.
		DefaultRepositoryFactory repositoryFactory = new DefaultRepositoryFactory(gitExecutable);
		Repository6 repository = repositoryFactory.open(repositoryRoot, TreeChecker.DEFAULT);
		listIndex(repository.getHandle(), System.out);
	}

	@SneakyThrows
	private static void printScanStatus(Path repositoryRoot, final PrintStream outputStream, Path gitExecutable) {
		// Works through a queue: ListingVisitor can append nested repositories to
		// pendingRepositories, and each is then scanned in turn with its own timing. The overall
		// summary is printed only when some scan left further repositories in the queue.
		DefaultRepositoryFactory factory = new DefaultRepositoryFactory(gitExecutable);
		GitExecutable executable = new GitExecutable(
			gitExecutable,
			Collections.emptyMap(),
			ProcessSettings.DEFAULT,
			NoOpHandler.INSTANCE,
			GitListener.INSTANCE,
			false);

		List<Path> pendingRepositories = new ArrayList<>();
		pendingRepositories.add(repositoryRoot);
		long totalTimeMillis = 0;

		int totalFiles = 0;
		boolean subRepositoriesExist = false;

		while (!pendingRepositories.isEmpty()) {
			Path repositoryPath = pendingRepositories.removeFirst();

			long mark = Clock.currentMillis();
			Repository6 repository = factory.open(repositoryPath, TreeChecker.DEFAULT);

			var root = ScanResult.of(
				new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY));
			StatusScanner2 scanner = StatusScanner2.create(
				root,
				new ScanFilter(
					repository,
					executable,
					ScanCache.DEFAULT));

			String scanTitle = "Scanning " + repositoryPath;
			// A dash line as long as the title, e.g. 11 dashes for "Scanning /r".
			outputStream.println(StringUtils.padEnd("", scanTitle.length(), '-'));
			outputStream.println(scanTitle);

			// A one-element array, so that the visitor can add to the count.
			int[] files = {0};
			ListingVisitor listingVisitor = new ListingVisitor(
				Flag.NONE,
				files,
				outputStream,
				pendingRepositories,
				repositoryPath);
			scanner.scanAndGetState(
				scanner.getInitializedRanges(),
				listingVisitor);

			long timeMillis = Clock.currentMillis() - mark;
			totalTimeMillis += timeMillis;
			outputStream.println("Scanning of " + files[0] + " files took " + timeMillis + "ms."); //$NON-NLS-1$

			totalFiles += files[0];
			subRepositoriesExist |= !pendingRepositories.isEmpty();
		}

		if (subRepositoriesExist) {
			outputStream.println("Overall scanning of " + totalFiles + " files took " + totalTimeMillis + "ms."); //$NON-NLS-1$
		}
	}

	// ---------------------------------------- update check ----------------------------------------

	private static void askEnableAutoUpdate(@NotNull GlobalSettings settings) {
		// Asks only when the mode is NONE and UpdateChecker.enabled is set. A yes sets DOWNLOAD;
		// any other answer keeps NONE.
		if (settings.getUpdateCheck().getMode() != UpdateAction.NONE) {
			// already configured
			return;
		}

		if (!UpdateChecker.enabled) {
			return;
		}

		boolean enable = MessageDialogs.askQuestion(
			"sgApplicationCheckForNewVersionsAutomatically",
			UpdateTexts.getTitle(),
			"Do you want to check for new versions automatically?",
			"The automatic check for updates has been disabled in the Preferences, probably done with an older version.",
			"Enable",
			false,
			DisplayManager.getPlatformHelper().getRootScope());
		if (!enable) {
			return;
		}

		settings.getUpdateCheck().setMode(UpdateAction.DOWNLOAD);
	}

	private static void checkLicenseServer(
			@NotNull AppPaths appPaths,
			@NotNull ActivationManager activationManager,
			@NotNull Executor executor,
			@NotNull GlobalSettings settings,
			@Nullable CommandServer commandServer,
			boolean simplifiedChinese) {
		ProxySync proxyProvider = ProxySync.NO_OP;
		ShellScope mc = DisplayManager.getPlatformHelper().getRootScope();

		// Returns at once for a professional license whose status is not VALID.
		// UpdateCheckDialog.create may return null, and then nothing is shown; otherwise the
		// dialog is shown through BlockingLoader and its result is ignored.
		if (activationManager.getLicenseStatus() != LicenseStatus2.VALID && activationManager.createLicenseView().getType() == LicenseType.professional) {
			return;
		}

		LicenseDetails licenseDetails = activationManager.createLicenseView();
		var licenseContext = NorteRexApplication.createLicenseContext(
			activationManager,
			settings,
			simplifiedChinese,
			executor);
		var serverContext = NorteRexApplication.createServerContext(
			appPaths,
			commandServer != null ? commandServer.getPort() : -1,
			null);

		SgUpdateCheckHandler upgradeHandler = new SgUpdateCheckHandler(licenseDetails, executor, mc);
		UpdateCheckDialog dialog = UpdateCheckDialog.create(
			licenseContext,
			serverContext,
			upgradeHandler,
			executor,
			mc);

		if (dialog != null) {
			BlockingLoader.succeeds(() -> dialog);
		}
	}

	// ---------------------------------------- misc methods ----------------------------------------

	private static void addJvmFlags(ToolbarModel vmOptions) {
		// toolbars stored before Investigate existed get it directly after Annotate, if missing
		int index = vmOptions.indexOfItem(ActionIds.annotate);
		// Example: [commit, annotate, push] becomes [commit, annotate, investigate, push]; if
		// annotate is absent or investigate is already present, nothing changes.
		if (index >= 0 && vmOptions.indexOfItem(ActionIds.investigate) < 0) {
			vmOptions.addItem(index + 1, ActionIds.investigate);
		}
	}

	private static void reportObsoleteProperty(String propertyName, NotificationService notificationService) {
		// Reported only when the property is set; the notice id embeds the property name.
		if (SystemProperties.getSystemProperty(propertyName) != null) {
			new ObsoletePropertyNotice(
				"obsolete-system-property-" + propertyName,
				null,
				"System property '" + propertyName + "' is not supported anymore.",
				Severity.WARNING,
				null,
				true,
				notificationService).show();
		}
	}

	private static void showSocialMediaNotices(
			GlobalSettings settings,
			LicenseDetails licenseDetails,
			NotificationService notificationService) {
		// The social notice needs a non-evaluation license, a first use after minDate, and 30 days
		// since first use. The feedback notice needs a non-commercial license, 60 days, and no
		// social notice. force shows both, since || binds looser than &&.
		boolean force = SystemProperties.getBoolean("debug.forceSocialMediaNotifications", false);
		Date minDate = DateUtils.createDate(2021, 3, 23);
		int minDays = 30;
		int minCommercialDays = 60;

		long registryDate = settings.getFirstUsedTime();
		long now = System.currentTimeMillis();

		// The day counts are widened to long before multiplying: 30 days is 2,592,000,000 ms,
		// already beyond Integer.MAX_VALUE (2,147,483,647), and 60 days is 5,184,000,000 ms.
		boolean showSocialNotice = !licenseDetails.isEvaluation() &&
			new Date(settings.getFirstUsedTime()).after(minDate) &&
			now >= registryDate + ((long)minDays) * 24 * 3600 * 1000;

		boolean showCommercialNotice = licenseDetails.getType() == LicenseType.nonCommercial &&
			now >= registryDate + ((long)minCommercialDays) * 24 * 3600 * 1000;

		if (showSocialNotice || force) {
			new SocialMediaNotice(
				"followUsOnX",
				"follow-us-on-x",
				null,
				"Follow us!",
				Severity.INFO,
				null,
				true,
				notificationService).show();
		}
		if (!showSocialNotice && showCommercialNotice || force) {
			new FeedbackRequestNotice(
				"voteForUs",
				"vote-for-us-on-stackshare",
				null,
				"What do you like in NorteRex?",
				Severity.INFO,
				null,
				true,
				notificationService).show();
		}
	}

	private static void reportWslUsage(NotificationService notificationService) {
		// Shown only when running under WSL.
		if (!Platform2.isWsl()) {
			return;
		}

		new WslDocumentationNotice(
			"wsl-workarounds",
			null,
			"It seems that you're running NorteRex in WSL.",
			Severity.INFO,
			null,
			true,
			notificationService).show();
	}

	private void checkUpdateChannels(
			@NotNull UpdateSettings updateSettings,
			@NotNull NotificationService notificationService,
			@NotNull NorteRexBuild build,
			@NotNull UsageStats usage) {
		// Usage keys for the mode and for each selected channel are recorded on every call. The
		// polls notice is shown only for downloadable builds whose channel selection version is
		// below 1 and whose channels lack the poll announcement.
		usage.recordInvocation("updateCheck.configuration." + updateSettings.getMode().getName());
		for (Object channel : updateSettings.getSelectedChannels().getChannels()) {
			usage.recordInvocation("updateCheck.configuration.channel." + ((Channel)channel).getId());
		}

		if (updateSettings.getChannelSelectionVersion() >= 1) {
			return;
		}

		if (!build.isDownloadable()) {
			return;
		}

		var channels = updateSettings.getSelectedChannels();
		if (channels.getChannels().contains(Announcements.pollAnnouncement)) {
			return;
		}

		new QuickPollsNotice(
			this,
			"update-check-channel-subscribe-polls",
			null,
			"Want to influence NorteRex's development?",
			Severity.INFO,
			null,
			true,
			notificationService,
			updateSettings).show();
	}

	// ---------------------------------------- other helper methods ----------------------------------------

	@Nullable
	static Pair findBundledGit(@NotNull AppPaths appPaths, @NotNull GitExecutableSettings gitExecutableSettings, @NotNull Executor executor, @NotNull UsageStats usage) {
		// Each early return records why the bundled Git is not offered: none is bundled, it is
		// already the configured executable, or libcurl is too old. A bundled Git whose version
		// cannot be detected also yields null, with no separate usage key.
		usage.recordInvocation("bundledGit.check");

		Path bundledGit = GitExecutableSettings.findBundledExecutable(appPaths);
		Path gitPath = gitExecutableSettings.getExecutable();

		if (bundledGit == null) {
			usage.recordInvocation("bundledGit.check.noBundledGit");
			return null;
		}
		if (bundledGit.equals(gitPath)) {
			usage.recordInvocation("bundledGit.check.alreadyUsed");
			return null;
		}

		if (!GitExecutable.isLibcurlNewEnough()) {
			usage.recordInvocation("bundledGit.check.libCurlProblem");
			return null;
		}

		usage.recordInvocation("bundledGit.check.shouldBeUsed");

		String detectedVersion = GitExecutable.detectVersion(bundledGit, executor);
		if (detectedVersion == null) {
			return null;
		}

		return new Pair(bundledGit, detectedVersion);
	}

	private static boolean usesSimplifiedChinese() {
		// True for a detected China region or a simplified Chinese locale, and in both cases the
		// UpdaterMode override is enabled first. Any Throwable, including errors, yields false.
		try {
			PlatformInfo platformInfo = PlatformDetector.detect(currentPlatform());
			if (platformInfo.isAvailable() && platformInfo.isChinaRegion()) {
				UpdaterMode.setOverrideEnabled(true);
				return true;
			}
			if (!Locale.SIMPLIFIED_CHINESE.equals(Localization.getCurrentLocale())) {
				return false;
			}
			UpdaterMode.setOverrideEnabled(true);
			return true;
		}
		catch (Throwable exception) {
			return false;
		}
	}

	@NotNull
	private static PlatformKind currentPlatform() {
		// Windows is tested before macOS and Linux; anything else maps to other.
		PlatformKind rt =
			Platform2.isWindows()
				? PlatformKind.windows
				: Platform2.isMacOs()
				? PlatformKind.osx
				: Platform2.isLinux()
				? PlatformKind.linux
				: PlatformKind.other;
		return rt;
	}
}
