package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the installation updater is started on one operating system: where the runtime for the
 * updater comes from, the launcher script that starts it, and how that script is run with or
 * without elevated rights. The script deletes the script semaphore file as its first action, so a
 * vanished semaphore tells that it has started.
 */
abstract class PlatformStrategy {
	/**
	 * How long a launch waits for the script to start.
	 */
	private static final long startTimeoutMillis = 60_000L;

	/**
	 * Whether the updater always needs its own copy of the bundled runtime.
	 */
	abstract boolean usesBundledJre();

	/**
	 * The control file entry of the runtime archive.
	 */
	@NotNull
	abstract FsPath getJreEntryPath();

	/**
	 * Where the runtime archive is copied to before it is unpacked.
	 */
	@NotNull
	Path prepareJreDir(@NotNull Path updaterDir) {
		// By default the archive is a gzip tarball placed directly in the updater directory.
		return updaterDir.resolve("sy-jre.tar.gz");
	}

	/**
	 * Unpacks the runtime archive into the given directory.
	 */
	void installJre(@NotNull Path archive, @NotNull Path jreDir, @NotNull Executor executor) throws IOException, AppException {
		// Stderr is merged into stdout so one pumper drains both; an undrained pipe could block
		// tar, and waitFor would then never return.
		Process process = new ProcessBuilder("tar", "-xzf", PathUtils.getAbsolutePath(archive), "-C", PathUtils.getAbsolutePath(jreDir))
			.redirectErrorStream(true)
			.start();
		executor.execute(new StreamPumper("tar", process.getInputStream()));
		try {
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new AppException("Unpacking '" + archive + "' failed with exit code " + exitCode + ".");
			}
		} catch (InterruptedException e) {
			// An interrupted wait is reported as an AppException.
			throw new AppException(e);
		}
	}

	/**
	 * Copies further files the launcher needs into the updater directory.
	 */
	void prepareFiles(@NotNull UpdateManifest newRelease, @NotNull Path updaterDir, @NotNull Path repoDir) throws IOException {
		// the script and the runtime are all the launcher needs here
		AppInfo.getLogger().info("No further files to prepare for " + newRelease.getVersionName() + " in " + updaterDir);
	}

	/**
	 * Writes the launcher script which starts the updater and returns it.
	 */
	@NotNull
	Path createLauncher(@NotNull String updaterArgs, @NotNull Path executablePath, @NotNull Path installDir, @NotNull Path jreDir,
	                    @NotNull Path updaterDir, @NotNull Path fileLauncherFailure, @NotNull Path fileOut, @NotNull Path fileJavaSemaphore,
	                    @NotNull Path fileScriptSemaphore, boolean elevationRequired) throws IOException {
		Path script = updaterDir.resolve("sy-launcher.sh");
		String java = quote(jreDir.resolve("bin").resolve("java"));
		// The semaphore is removed first, which start() waits for; updater output goes to fileOut,
		// a non-zero exit is appended to fileLauncherFailure, and the Java semaphore is removed
		// last whatever the exit status.
		String content = "#!/bin/sh\n"
			+ "rm -f " + quote(fileScriptSemaphore) + "\n"
			+ java + " " + updaterArgs + " >" + quote(fileOut) + " 2>&1\n"
			+ "status=$?\n"
			+ "if [ $status -ne 0 ]; then\n"
			+ "  echo \"UPDATER2: updater exited with $status\" >>" + quote(fileLauncherFailure) + "\n"
			+ "fi\n"
			+ "rm -f " + quote(fileJavaSemaphore) + "\n";
		Files.writeString(script, content, StandardCharsets.UTF_8);
		// A script that cannot be made executable could not be run, so this fails the launch.
		if (!script.toFile().setExecutable(true)) {
			throw new IOException("Could not make '" + script + "' executable.");
		}
		return script;
	}

	/**
	 * Runs the launcher with administrator rights; returns whether the script has started.
	 */
	abstract boolean launchElevated(@NotNull Path executable, @NotNull Path executablePath, @NotNull Path installDir, @NotNull Path updaterDir,
	                                int newBuildNumber, @NotNull Path localDir, long processId, @NotNull Path updateCacheDir,
	                                @Nullable Path configurationPath, @NotNull Path fileInvokerFailure, @NotNull Path fileOut, @NotNull Path fileErr,
	                                @NotNull Path fileScriptSemaphore, @NotNull Path fileJavaSemaphore, @NotNull UpdateManifest newRelease,
	                                @NotNull Path repoDir) throws IOException, InterruptedException;

	/**
	 * Runs the launcher with the rights of the user; returns whether the script has started.
	 */
	boolean launchUnelevated(@NotNull Path updaterDir, @NotNull Path installDir, int newBuildNumber, @NotNull Path localDir, long processId,
	                         @NotNull Path updateCacheDir, @Nullable Path configurationPath, @NotNull Path executable,
	                         @NotNull Path fileOut, @NotNull Path fileErr) throws IOException, InterruptedException {
		// The script runs directly in the updater directory; the semaphore is the fixed name in
		// that directory rather than a passed-in path.
		return start(List.of(PathUtils.getAbsolutePath(executable)), updaterDir, fileOut, fileErr, updaterDir.resolve("sy-scriptSemaphore"));
	}

	/**
	 * Starts the command and waits until the script has deleted its semaphore or the command has
	 * ended.
	 */
	final boolean start(@NotNull List<String> command, @NotNull Path directory, @NotNull Path fileOut, @NotNull Path fileErr,
	                    @NotNull Path fileScriptSemaphore) throws IOException, InterruptedException {
		AppInfo.getLogger().info("Executing " + command);
		Process process = new ProcessBuilder(command)
			.directory(directory.toFile())
			.redirectOutput(fileOut.toFile())
			.redirectError(fileErr.toFile())
			.start();
		// Deadline of 60 seconds from the process start, checked every 100 ms.
		long end = System.currentTimeMillis() + startTimeoutMillis;
		while (Files.exists(fileScriptSemaphore)) {
			// A process that ended with exit code 0 does not end the wait; then only the vanished
			// semaphore or the timeout does.
			if (!process.isAlive() && process.exitValue() != 0) {
				AppInfo.getLogger().warn("Launching the updater failed with exit code " + process.exitValue());
				return false;
			}
			if (System.currentTimeMillis() > end) {
				AppInfo.getLogger().warn("The updater did not start within " + startTimeoutMillis / 1000 + " seconds.");
				return false;
			}
			Thread.sleep(100);
		}
		// The semaphore is gone, so the script has started; if it never existed, this returns at
		// once.
		return true;
	}

	@NotNull
	static String quote(@NotNull Path path) {
		// Single-quotes the absolute path for sh; each embedded quote becomes '\'' (close, escaped
		// quote, reopen), e.g. a'b gives 'a'\''b'.
		return "'" + PathUtils.getAbsolutePath(path).replace("'", "'\\''") + "'";
	}
}
