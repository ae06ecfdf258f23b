/*
 * Runs one update from the command line: it checks and parses four to six arguments, sets up
 * logging and the SWT display, opens the progress window, and then hands the waiting and
 * installing work to a pool thread while the main thread runs the UI event loop. Subclasses supply
 * the step icon, the path to lock, a hook that runs while the host application is still holding
 * the lock, and a start hook. The background task first requires the lock to fail, which shows
 * that an instance is running. It then polls until the lock succeeds and, if a process id was
 * given, until that process is gone. Only then does it start an Updater job through the
 * UpdateWindow. Failures write a failure file in the updater directory and show dialogs that can
 * end the process.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractUpdater {
	/**
	 * License status handed to AppInfo.init; its download URL is also used to derive the
	 * application paths.
	 */
	private final LicenseStatus context;

	@NotNull
	public abstract Image getIcon();

	/** Called to locate the path that is locked by the running application.
	 *
	 * @param appPaths the application paths
	 * @return the path to lock
	 */
	protected abstract Path resolveInstallRoot(AppPaths appPaths);

	/** Called when the application lock could not be obtained at first.
	 *
	 * @param appPaths the application paths
	 */
	protected abstract void prepareInstallation(AppPaths appPaths);

	/** Called when the updater has started. */
	protected abstract void onStarted();

	protected AbstractUpdater(@NotNull LicenseStatus context) {
		this.context = context;
	}

	/**
	 * Arguments in order are: build file, target build, handle file, install directory, an
	 * optional file to delete, and an optional process id; any other count ends the process with
	 * exit code 20.
	 */
	public void run(String[] args) throws IOException {
		if (args.length < 4 || args.length > 6) {
			System.err.println("Invalid arguments: " + Arrays.asList(args));
			System.exit(20);
			return;
		}

		var buildFile = Paths.get(args[0]);
		var targetBuild = Integer.parseInt(args[1]);
		var doneFile = Paths.get(args[2]);
		var installDir = Paths.get(args[3]);
		if (args.length >= 5) {
			Files.deleteIfExists(Paths.get(args[4]));
		}
		Long pid = null;
		// A non-numeric process id is ignored, so pid stays null and the wait for that process is
		// skipped.
		if (args.length >= 6) {
			try {
				pid = Long.parseLong(args[5]);
			} catch (NumberFormatException ignored) {
			}
		}

		// AppInfo is initialized before the log lines below read the source build and version from
		// it.
		AppInfo.init(context, Log.getLogger("norterex.update"), "?");

		var appPaths = AppPaths.createFromName(context.getDownloadUrl(), installDir);

		var updatePath = InstallationUpdater.updaterDirectory(installDir);
		// The updater's own paths are rooted at the updater directory, separate from appPaths,
		// which describe the application being updated.
		var updatePaths = AppPaths.createFromPaths(updatePath, updatePath, installDir);
		var logFile = updatePath.resolve("sy-log.txt");

		System.setProperty("syupdater.root", PathUtils.getAbsolutePath(updatePath));
		AppStartup.loadLibrary(updatePaths, "/miratra/sy-updater.logger.properties", updatePath.resolve("sy-log.txt"));
		var log = Log.getLogger("updater");
		log.info("\"" + buildFile + "\" " + targetBuild + " \"" + doneFile + "\" \"" + installDir + "\"");

		EnvironmentDump.logSystemProperties(log, LogLevel.INFO);
		log.info("Environment variables:");
		EnvironmentDump.logEnvironmentVariables(log, LogLevel.INFO);

		try {
			// The handle file must be deletable unless this check is ignored:
			if (!PathUtils.deleteFile(doneFile) && !SystemProperties.getBoolean("updater.ignoreHandle", !DebugFlags.isRelease())) {
				// Fails before any UI exists: only the log and the failure file record it, and run
				// returns without calling System.exit.
				log.error("Handle file '" + doneFile + "' could not be found or deleted.");
				InstallationUpdater.writeFailureFile("handle file could not be found/deleted", updatePath, null);
				return;
			}

			var executor = new ReusableThreadPool();

			AppStartup.configureSwtLibraryPath(updatePaths, log);

			if (Platform2.isMacOs1014OrLater()) {
				System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");
			}

			final var display = AppStartup.createDisplay(updatePaths);

			// The same pool is used later for the update task and for prepareInstallation.
			AppStartup.initConcurrency(executor);

			onStarted();

			log.info("Updater Root: " + updatePaths.getInstallDir());
			log.info("Application Root: " + appPaths.getInstallDir());
			log.info("Settings: " + appPaths.getSettingsPath());
			log.info("Installation: " + buildFile);
			log.info("Target Build: " + targetBuild);
			log.info("Source Build: " + AppInfo.getPort());
			log.info("Source Major Version: " + AppInfo.getDisplayName());
			EnvironmentDump.logSystemProperties(log, LogLevel.INFO);
			log.info("Environment variables:");
			EnvironmentDump.logEnvironmentVariables(log, LogLevel.INFO);
			EnvironmentDump.logClassLoader(InstallationUpdater.class.getClassLoader(), log, LogLevel.INFO);
			EnvironmentDump.logClasspath(log, LogLevel.INFO);

			// The window is built on the main thread and opens its shell at once; it must exist
			// before the background task, which uses it for dialogs and for the job.
			var controller = new UpdateWindow(executor, display, this);

			// The local copy is effectively final, so the lambda below can capture it.
			var processId = pid;

			// The work runs off the UI thread because it sleeps and blocks on dialogs while the
			// main thread stays in the event loop.
			executor.execute(() -> {
				applyOwnership(updatePath, log);

				// Wait for the host application to shut down:
				final var lockPath = resolveInstallRoot(appPaths);
				final var lockFile = new LockFile(lockPath);
				// Getting the lock on the first try means no running instance holds it. Outside
				// debug builds that is treated as an error and ends the updater through
				// failWithDialog.
				var locked = lockFile.lock(true);
				if (locked && !DebugFlags.isDebugBuild) {
					InstallationUpdater.writeFailureFile("could not detect running instance", updatePath, null);
					controller.failWithDialog(null, "Update failed", "Could not detect running " + GitUser.getAuthorEmail() + " instance.", "There should be a running instance using settings at '" + appPaths.getSettingsPath() + "'.");
					return;
				}

				if (!locked) {
					// prepareInstallation runs on a separate pool thread, so it does not delay the
					// polling loop below.
					executor.execute(() -> prepareInstallation(appPaths));

					// Polls once per second. After 30 failed tries (about 30 s) it logs, writes a
					// failure file tagged with the retry count (0 for the first), and shows a
					// retry dialog that exits with 23 unless Retry is chosen; ticks then reset for
					// another 30 s cycle.
					int ticks = 0;
					int retries = 0;
					while (!locked) {
						locked = lockFile.lock(true);
						if (locked) {
							break;
						}

						ticks++;
						if (ticks < 30) {
							ThreadUtils.sleepSeconds(1);
						} else {
							ticks = 0;
							log.error("Could not obtain application lock.");
							InstallationUpdater.writeFailureFile("could not obtain application lock (retry #" + retries + ")", updatePath, null);
							retries++;
							controller.showRetryDialog("Could not exit " + GitUser.getAuthorEmail() + " automatically.", "If " + GitUser.getAuthorEmail() + " is still running, please exit it manually and click Retry.\n\n" + "Note: Anti-viral tools or firewalls might block communication between this updater-process and " + GitUser.getAuthorEmail() + "; you may also try to adjust the configuration of these tools.\n\n" + "If the problem persists, please contact " + GitUser.getCommitterName() + '.');
						}
					}
				}

				// Uses the same 30-tick cycle as the lock wait, but checks whether any live
				// process still has the given id.
				if (processId != null) {
					// Wait for the host application to shut down:
					log.info("Waiting for process " + processId + " to shutdown");
					int ticks = 0;
					int retries = 0;
					while (ProcessHandle.allProcesses().anyMatch(handle -> handle.pid() == processId)) {
						ticks++;
						if (ticks < 30) {
							ThreadUtils.sleepSeconds(1);
						} else {
							ticks = 0;
							log.error("Could not obtain application lock.");
							InstallationUpdater.writeFailureFile("waiting for process shutdown failed (retry #" + retries + ")", updatePath, null);
							retries++;
							controller.showRetryDialog("Could not exit " + GitUser.getAuthorEmail() + " automatically.", GitUser.getAuthorEmail() + " seems to be still running with process ID " + processId + ". Please confirm that this is actually a " + GitUser.getAuthorEmail() + " process, then kill this process and retry.");
						}
					}
				}

				// Checksum verification stays on unless the variable is exactly "false"; if it is
				// unset or has any other value, it stays on.
				final var verify = !"false".equals(System.getenv().get("NORTEREX_UPDATER_VERIFY_CHECKSUMS"));
				// The lock obtained above is handed to the job.
				controller.startTask(new Updater(buildFile, targetBuild, lockFile, logFile, updatePath, controller.createStatusListener(), executor, verify));
			});

			// Blocks the main thread until the event loop ends, then exits with code 0.
			DisplayManager.runEventLoop();
			System.exit(0);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
	}

	/** Sets the ownership of the updater files to the ownership of this class's code location.
	 *
	 * @param updatePath the path to the updater files; must not be {@code null}
	 * @param log        the logger; must not be {@code null}
	 */
	private void applyOwnership(@NotNull Path updatePath, @NotNull Logger2 log) {
		// POSIX owner and group attributes are not available on Windows, so ownership is left
		// unchanged there.
		if (Platform2.isWindows()) {
			return;
		}

		try {
			// A missing code location or an IOException is only logged, and the update continues
			// with ownership unchanged.
			var location = ClassUtils.locationPath(getClass());
			if (location != null) {
				var attrs = Files.readAttributes(location, PosixFileAttributes.class);
				InstallationUpdater.setOwnership(updatePath, attrs.owner(), attrs.group(), true);
			} else {
				log.info("Could not determine class source.");
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

}
