package com.miratra.norterex;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import norterex.ActivationManager;
import norterex.AppContext;
import norterex.AppModel;
import norterex.AppPaths;
import norterex.AppStartup;
import norterex.BlameWindowCommand;
import norterex.CommandServer;
import norterex.DialogFrame;
import norterex.DistributedReviewSession;
import norterex.ErrorReporter;
import norterex.Evaluation;
import norterex.FileMonitor;
import norterex.GitUser;
import norterex.LicenseInfo2;
import norterex.Log;
import norterex.LogCommand;
import norterex.NorteRexBuild;
import norterex.NotificationManager;
import norterex.NotificationService;
import norterex.OpenFrameCommand;
import norterex.RebaseInteractiveSocketHandler;
import norterex.RepositoryListEntry;
import norterex.RepositoryFrame;
import norterex.ReusableThreadPool;
import norterex.ServerConnections;
import norterex.SignedLicense;
import norterex.SystemProperties;
import norterex.SystemPropertyStore;
import norterex.ThemeApplier;
import norterex.ThemeInstaller;
import norterex.ViewMode;

/**
 * The application of the window tests, begun behind the licence check: set up as NorteRexLauncher
 * sets it up (display, model, notifications, file monitor, command server) and as its
 * runMainWindow goes on after the licence step, with the state that a passed check leaves (an
 * evaluation running for 30 more days, no key, no file) set by this class's own call. The test
 * thread is the SWT thread; one per test JVM, with its settings in a temp folder.
 */
public final class WindowTestApp {
	private static WindowTestApp instance;

	public final Display display;
	public final AppPaths paths;
	public final AppModel model;
	public final ReusableThreadPool executor = new ReusableThreadPool();
	public final NorteRexApplication context;

	public static synchronized WindowTestApp get() throws Exception {
		if (instance == null) {
			instance = new WindowTestApp();
		}
		return instance;
	}

	private WindowTestApp() throws Exception {
		SystemProperties.setPrefix("norterex");
		// Git runs the helper scripts (the interactive rebase's sequence editor) from the sources
		System.setProperty("norterex.scriptPath", Path.of("src/main/scripts").toAbsolutePath().toString());
		try {
			GitUser.getAuthorEmail();
		}
		catch (IllegalStateException notYetSet) {
			// the launcher sets the identity; other tests of this JVM may have set it already
			new NorteRexLauncher(new String[0]);
		}
		paths = AppPaths.createFromName("settings", Files.createTempDirectory("norterex-window"));
		Files.createDirectories(paths.getSettingsPath());
		AppStartup.loadLibrary(paths, "/norterex/logger.properties", null);
		new AppContext(Log.getLogger("norterex.system"));
		display = AppStartup.createDisplay(paths);
		AppStartup.initConcurrency(executor);
		Icons.loadImages();
		// the launcher's theme colours (the DeepGit window reads its own from it)
		new ThemeInstaller(display).setTheme(new ThemeApplier(R.createTheme(display)));

		DistributedReviewSession session = new DistributedReviewSession(paths, NorteRexBuild.getInstance());
		licensed(session);
		model = new AppModel(new HashSet<>(), paths, session);
		model.getSettings().getGitSettings().setExecutable(Path.of("/usr/bin/git"));
		model.getSettings().getProjectSettings().updateForRepository(session.createLicenseView());
		model.getSettings().getProjectSettings().setWindowType(ViewMode.wt);
		NotificationService notifications = NotificationManager.create(model.getNotifications());
		FileMonitor fileMonitor = FileMonitor.create(paths.getMacAppDir(), AppContext.getInstance().getScheduler(),
			new FileMonitorExclusions(notifications, () -> model.getSettings().getGitSettings().getExecutable()), "norterex-trigger-", executor);
		CommandServer server = ServerConnections.startServer(paths, executor);
		ErrorReporter errorReporter = ErrorReporter.create(NorteRexBuild.getInstance(), null, null, new MemoryMappedIoErrorHandler(), executor);
		model.start();
		context = offUi(() -> new NorteRexApplication(paths, session, new SystemPropertyStore(paths.getSettingsPath().resolve("norterex.properties")),
			model, notifications, server.getPort(), new HashMap(), executor, fileMonitor, false, errorReporter, display));
		server.addCommand(new OpenFrameCommand(context.getNavigator()));
		server.addCommand(new LogCommand(context.getRepositoryOpener(), executor));
		server.addCommand(new BlameWindowCommand(context.getRepositoryOpener(), executor));
		server.addCommand(new RebaseInteractiveSocketHandler());
	}

	/**
	 * The state that a passed licence check leaves, set as ../shared/try/BehindLicence sets it.
	 */
	private static void licensed(ActivationManager manager) throws ReflectiveOperationException {
		Method create = LicenseInfo2.class.getDeclaredMethod("createEvaluation", Date.class, Date.class);
		create.setAccessible(true);
		Date until = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
		Method set = ActivationManager.class.getDeclaredMethod("setCurrentState", LicenseInfo2.class, SignedLicense.class, Evaluation.class);
		set.setAccessible(true);
		set.invoke(manager, create.invoke(null, until, until), null, null);
	}

	/**
	 * Opens the repository as the start with --open does (MainFrameDisplayer.reportError on a worker
	 * thread) and returns the window that shows it.
	 */
	public DialogFrame open(Path repository) throws Exception {
		int before = context.getFrameManager().getFrames().size();
		offUi(() -> {
			context.getRepositoryOpener().reportError(repository.toString(), false);
			return null;
		});
		// A window that shows no repository any more takes it in place of a new one.
		pumpUntil(() -> context.getFrameManager().getFrames().size() > before || shows(repository), 30_000);
		return (DialogFrame) context.getFrameManager().getFrames().stream().filter(frame -> frame instanceof RepositoryFrame shown
			&& shown.getSelection().stream().anyMatch(open -> ((RepositoryListEntry) open).getAbsolutePath().equals(repository))).findFirst()
			.orElseGet(() -> context.getFrameManager().getFrames().stream().skip(before).findFirst().orElseThrow());
	}

	private boolean shows(Path repository) {
		return context.getFrameManager().getFrames().stream().anyMatch(frame -> frame instanceof RepositoryFrame shown
			&& shown.getSelection().stream().anyMatch(open -> ((RepositoryListEntry) open).getAbsolutePath().equals(repository)));
	}

	/**
	 * Runs the call on a worker thread, as the launcher runs the start, while this SWT thread
	 * dispatches events, and returns its result.
	 */
	public <T> T offUi(Callable<T> call) throws Exception {
		CompletableFuture<T> result = CompletableFuture.supplyAsync(() -> {
			try {
				return call.call();
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, executor);
		pumpUntil(result::isDone, 60_000);
		return result.get();
	}

	/**
	 * Dispatches SWT events until the condition holds; fails after the timeout.
	 */
	public void pumpUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
		}
	}

	/** The visible shell whose title starts with that text, once one shows. */
	public Shell dialog(String title) {
		Shell[] found = new Shell[1];
		pumpUntil(() -> {
			found[0] = java.util.Arrays.stream(display.getShells()).filter(s -> !s.isDisposed() && s.isVisible() && s.getText().startsWith(title)).findFirst().orElse(null);
			return found[0] != null;
		}, 30_000);
		return found[0];
	}

	/** The first control of that type below the parent that passes the test. */
	public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite composite) {
				T found = find(composite, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
