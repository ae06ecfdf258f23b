/*
 * Opens a URL in a desktop browser by picking a launch command and starting it as a separate
 * process. open delegates to one shared instance. The browser.command setting wins when set;
 * otherwise Windows, WSL with a reachable cmd.exe, and macOS get fixed commands, and other systems
 * probe candidate browsers with which. The browser launch is handed to an Executor that
 * setExecutor can replace, while the which probes run and wait on the calling thread. Every
 * process starts in the user home directory with output and error inherited.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class BrowserLauncher {
	public static boolean open(@NotNull String url) {
		return INSTANCE.openInBrowser(url);
	}

	/**
	 * Sets the provided executor that will be used to invoke the process. Use it to invoke it in another thread.
	 */
	public static void setExecutor(@NotNull Executor executor) {
		INSTANCE.executor =executor;
	}

	private BrowserLauncher() {
		executor=ProcessSettings.DEFAULT;
	}

	private boolean openInBrowser(@NotNull String url) {
		// A non-null setting is used as the whole program name, with the URL as its only argument,
		// so it is not split on spaces.
		String browserCommand=browserCommandProp.getValue();
		if (browserCommand != null) {
			launchAsync(executor, browserCommand,url);
			// True only means the launch was handed to the executor; a start failure is logged
			// later and never reaches the caller.
			return true;
		}

		if (Platform2.isWindows()) {
			launchAsync(executor,"rundll32.exe", "url.dll,FileProtocolHandler",url);
			return true;
		}
		else if (Platform2.isWsl() && isWslCmdAvailable()) {
			launchAsync(executor,"cmd.exe", "/c","rundll32.exe", "url.dll,FileProtocolHandler",url);
			return true;
		}
		else if (Platform2.isMacOs()) {
			launchAsync(executor,"/usr/bin/open",url);
			return true;
		}
		else {
			// browserCommand is still null here. Candidates are probed in this order and the first
			// whose which call exits with 0 is used; for example, if xdg-open is absent but
			// chromium is found, chromium receives the URL.
			for (String test : new String[]{"xdg-open","chromium","firefox","opera","konqueror","epiphany","mozilla","netscape"}) {
				if (runCommand("which", test)) {
					browserCommand=test;
					break;
				}
			}

			// Null only when no candidate passed the which probe.
			if (browserCommand == null) {
				LOG.error("Could not find web browser");
				return false;
			}
			else {
				launchAsync(executor,browserCommand, url);
				return true;
			}
		}
	}


	/**
	 * Formats and logs the command on the caller's thread, then builds and starts the process
	 * inside the executor task. An IOException from start is logged there and not rethrown, and
	 * the started process is not waited for.
	 */
	private void launchAsync(@NotNull Executor executor, String... command) {
		final String commandText=formatCommand(command);
		final File directory=getWorkingDirectory();
		LOG.info("Launching command='" + commandText+"' in '"+directory+"'");

		executor.execute(() -> {
			try {
				ProcessBuilder builder=new ProcessBuilder(command);
				builder.directory(directory);
				builder.redirectError(ProcessBuilder.Redirect.INHERIT);
				builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
				builder.start();
			}
			catch (IOException e) {
				LOG.error("Error launching command='"+commandText+"'",e);
			}
		});
	}

	/**
	 * Runs the command synchronously and reports whether it exited with status 0. An interrupted
	 * wait or a failed start is logged and yields false.
	 */
	private boolean runCommand(String... command) {
		final String commandText=formatCommand(command);
		final File directory=getWorkingDirectory();
		LOG.info("Launching command='"+commandText+"' in '"+directory+"'");

		try {
			ProcessBuilder builder=new ProcessBuilder(command);
			builder.directory(directory);
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
			builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);

			Process process=builder.start();
			try {
				int out=process.waitFor();
				return out == 0;
			}
			catch (InterruptedException e) {
				LOG.error("Error launching command='"+commandText+"'",e);
			}
			finally {
				// Runs on every path after start, so a process still running after an interrupted
				// wait is ended.
				process.destroy();
			}
		}
		catch (IOException e) {
			LOG.error("Error launching command='"+commandText+"'",e);
		}

		return false;
	}

	/**
	 * Renders log text, for example {"which","firefox"} as ["which", "firefox"]; an empty array
	 * gives [].
	 */
	private String formatCommand(String[] command) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		boolean isHead = true;
		for (String item : command) {
			if (!isHead) {
				sb.append(", ");
			}
			isHead = false;
			sb.append('"').append(item).append('"');
		}
		sb.append("]");
		return sb.toString();
	}

	private File getWorkingDirectory() {
		return new File(SystemProperties.userHome);
	}

	/*
	WSL = Windows Subsystem for Linux
	 */
	private static boolean isWslCmdAvailable() {
		String path = System.getenv("PATH");
		if (path == null) {
			LOG.error("no environment variable PATH found");
			return false;
		}
		for (String str : StringUtils.split(path, File.pathSeparator, false)) {
			// Only the first PATH entry shaped like a drive-mounted system32 directory (drive
			// letters c to z, e.g. /mnt/c/Windows/system32) is examined. The method returns there,
			// true only if cmd.exe in it is a regular executable file.
			if (str.matches("/mnt/[c-zC-Z]/Windows/system32")) {
				Path cmd = Paths.get(str, "cmd.exe");
				return Files.isRegularFile(cmd) && Files.isExecutable(cmd);
			}
		}
		return false;
	}

	/*
	Variables
	 */
	private static final Logger2 LOG= Log.getLogger("q.browserLauncher");

	private static final BrowserLauncher INSTANCE=new BrowserLauncher();
	/**
	 * Starts as ProcessSettings.DEFAULT and is shared by every later open call until setExecutor
	 * replaces it.
	 */
	private Executor executor;

	private static final StringProperty browserCommandProp= new BrowserCommandProp();
}
