package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * macOS: the runtime is bundled inside the application, so the updater always gets its own copy,
 * and osascript asks for administrator rights.
 */
final class MacPlatformStrategy extends PlatformStrategy {
	@Override
	boolean usesBundledJre() {
		return true;
	}

	@Override
	@NotNull
	FsPath getJreEntryPath() {
		// Relative to the application bundle's root.
		return FsPath.fromPath("Contents/Resources/jre");
	}

	@Override
	boolean launchElevated(@NotNull Path executable, @NotNull Path executablePath, @NotNull Path installDir, @NotNull Path updaterDir,
	                       int newBuildNumber, @NotNull Path localDir, long processId, @NotNull Path updateCacheDir,
	                       @Nullable Path configurationPath, @NotNull Path fileInvokerFailure, @NotNull Path fileOut, @NotNull Path fileErr,
	                       @NotNull Path fileScriptSemaphore, @NotNull Path fileJavaSemaphore, @NotNull UpdateManifest newRelease,
	                       @NotNull Path repoDir) throws IOException, InterruptedException {
		// Backslashes must be doubled before quotes are escaped; in the other order, the
		// backslashes added for quotes would be doubled too. The result sits inside an AppleScript
		// string literal.
		String script = quote(executable).replace("\\", "\\\\").replace("\"", "\\\"");
		// The trailing "&" with output sent to /dev/null runs the command in the background, so
		// the shell script returns without waiting for it.
		return start(List.of("osascript", "-e", "do shell script \"" + script + " &> /dev/null &\" with administrator privileges"),
		             updaterDir, fileOut, fileErr, fileScriptSemaphore);
	}
}
