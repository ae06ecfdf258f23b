package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Linux and other Unix systems: the updater runs with the installed runtime unless that lies
 * inside the installation, and pkexec provides administrator rights.
 */
final class DefaultPlatformStrategy extends PlatformStrategy {
	@Override
	boolean usesBundledJre() {
		// Never bundled on these systems, so the updater runs with the installed runtime.
		return false;
	}

	@Override
	@NotNull
	FsPath getJreEntryPath() {
		return FsPath.fromPath("jre");
	}

	@Override
	boolean launchElevated(@NotNull Path executable, @NotNull Path executablePath, @NotNull Path installDir, @NotNull Path updaterDir,
	                       int newBuildNumber, @NotNull Path localDir, long processId, @NotNull Path updateCacheDir,
	                       @Nullable Path configurationPath, @NotNull Path fileInvokerFailure, @NotNull Path fileOut, @NotNull Path fileErr,
	                       @NotNull Path fileScriptSemaphore, @NotNull Path fileJavaSemaphore, @NotNull UpdateManifest newRelease,
	                       @NotNull Path repoDir) throws IOException, InterruptedException {
		// Of all the parameters, only the executable, updaterDir, the two output files and the
		// script semaphore reach start. pkexec receives the absolute path of the executable.
		return start(List.of("pkexec", PathUtils.getAbsolutePath(executable)), updaterDir, fileOut, fileErr, fileScriptSemaphore);
	}
}
