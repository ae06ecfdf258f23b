package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Windows: the runtime is bundled with the installation, the launcher is a batch file, and
 * PowerShell asks for administrator rights.
 */
final class WindowsPlatformStrategy extends PlatformStrategy {
	@Override
	boolean usesBundledJre() {
		return true;
	}

	@Override
	@NotNull
	FsPath getJreEntryPath() {
		// Relative path of the bundled runtime inside the installation.
		return FsPath.fromPath("jre");
	}

	@Override
	@NotNull
	Path prepareJreDir(@NotNull Path updaterDir) {
		// The runtime arrives as a zip archive in the updater directory.
		return updaterDir.resolve("sy-jre.zip");
	}

	@Override
	void installJre(@NotNull Path archive, @NotNull Path jreDir, @NotNull Executor executor) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				// Normalizing first means that a name with ".." segments which leads outside
				// jreDir fails the check below.
				Path target = jreDir.resolve(entry.getName()).normalize();
				if (!target.startsWith(jreDir)) {
					// The install stops at the first such entry; files extracted before it stay on
					// disk.
					throw new IOException("Invalid entry '" + entry.getName() + "' in " + archive);
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Parents are created as well, since an archive need not list a file's
					// directory before the file.
					Files.createDirectories(target.getParent());
					// Copies only the current entry and leaves the zip stream open for the next
					// one; it fails if the target already exists.
					Files.copy((InputStream) zip, target);
				}
			}
		}
	}

	@Override
	void prepareFiles(@NotNull UpdateManifest newRelease, @NotNull Path updaterDir, @NotNull Path repoDir) throws IOException {
		// a custom updater executable, if configured, is copied next to the launcher
		if (InstallationUpdater.windowsUpdaterExecutable != null) {
			Path source = Path.of(InstallationUpdater.windowsUpdaterExecutable);
			// Fails if a file of that name is already in the updater directory.
			Files.copy(source, updaterDir.resolve(PathUtils.getName(source)));
		}
	}

	@Override
	@NotNull
	Path createLauncher(@NotNull String updaterArgs, @NotNull Path executablePath, @NotNull Path installDir, @NotNull Path jreDir,
	                    @NotNull Path updaterDir, @NotNull Path fileLauncherFailure, @NotNull Path fileOut, @NotNull Path fileJavaSemaphore,
	                    @NotNull Path fileScriptSemaphore, boolean elevationRequired) throws IOException {
		Path script = updaterDir.resolve("sy-launcher.cmd");
		// Lines end with CRLF for cmd.exe. The script semaphore is deleted first and the java
		// semaphore last, after the updater has exited; the updater's output and errors both go to
		// fileOut, and a nonzero exit code is appended to the failure file.
		String content = "@echo off\r\n"
			+ "del \"" + PathUtils.getAbsolutePath(fileScriptSemaphore) + "\"\r\n"
			+ "\"" + PathUtils.getAbsolutePath(jreDir.resolve("bin").resolve("java.exe")) + "\" " + updaterArgs
			+ " > \"" + PathUtils.getAbsolutePath(fileOut) + "\" 2>&1\r\n"
			+ "if errorlevel 1 echo UPDATER2: updater exited with %errorlevel% >> \"" + PathUtils.getAbsolutePath(fileLauncherFailure) + "\"\r\n"
			+ "del \"" + PathUtils.getAbsolutePath(fileJavaSemaphore) + "\"\r\n";
		Files.writeString(script, content, StandardCharsets.UTF_8);
		return script;
	}

	@Override
	boolean launchElevated(@NotNull Path executable, @NotNull Path executablePath, @NotNull Path installDir, @NotNull Path updaterDir,
	                       int newBuildNumber, @NotNull Path localDir, long processId, @NotNull Path updateCacheDir,
	                       @Nullable Path configurationPath, @NotNull Path fileInvokerFailure, @NotNull Path fileOut, @NotNull Path fileErr,
	                       @NotNull Path fileScriptSemaphore, @NotNull Path fileJavaSemaphore, @NotNull UpdateManifest newRelease,
	                       @NotNull Path repoDir) throws IOException, InterruptedException {
		// Single quotes are doubled for the PowerShell single-quoted string, so C:\a'b becomes
		// C:\a''b.
		String script = PathUtils.getAbsolutePath(executable).replace("'", "''");
		// RunAs asks for administrator rights. The script path is also double-quoted so that cmd
		// keeps any spaces in it.
		return start(List.of("powershell.exe", "-NoProfile", "-Command", "Start-Process -Verb RunAs -WindowStyle Hidden -FilePath 'cmd.exe' -ArgumentList '/c','\"" + script + "\"'"),
		             updaterDir, fileOut, fileErr, fileScriptSemaphore);
	}

	@Override
	boolean launchUnelevated(@NotNull Path updaterDir, @NotNull Path installDir, int newBuildNumber, @NotNull Path localDir, long processId,
	                         @NotNull Path updateCacheDir, @Nullable Path configurationPath, @NotNull Path executable,
	                         @NotNull Path fileOut, @NotNull Path fileErr) throws IOException, InterruptedException {
		// Runs the script directly under cmd, without elevation.
		return start(List.of("cmd.exe", "/c", PathUtils.getAbsolutePath(executable)), updaterDir, fileOut, fileErr, updaterDir.resolve("sy-scriptSemaphore"));
	}
}
