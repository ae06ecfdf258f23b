/*
 * Runs an external command through ProcessBuilder and returns its exit code, or its stdout as
 * UTF-8 text. Setters configure the runner before a run. runAndGetExitCode resolves the working
 * directory, environment and executable, starts the process, and hands stdout, stderr and stdin to
 * StreamGobblers on the shared executor. The output gobblers share a semaphore from which the main
 * thread takes one permit per gobbler. Both cancellation paths, the process monitor's killer and a
 * polling stop-checker thread, release two permits so the main thread need not wait. A cancelled
 * run kills the whole process tree and ends in CancelledException after the sinks are finished.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandRunner {
	public static final Logger2 log = Log.getLogger("q.exec");

	/**
	 * When debug logging is off, caps how many characters of the logged command text go into
	 * gobbler thread names; read from the exec.gobbler.maxLength system property.
	 */
	private static final int maxGobblerLength = SystemProperties.getInt("exec.gobbler.maxLength", 1,
			Integer.MAX_VALUE, 100);

	private final String[] command;
	private final Executor executor;
	private @Nullable Path directory;

	private @Nullable Consumer environmentModifier;

	private @Nullable CopyHandler stdoutSink;
	private @Nullable CopyHandler stderrSink;

	private @Nullable InputStream stdinStream;

	private @Nullable ProcessMonitor procmon;

	private @Nullable StopChecker stopChecker;

	private boolean smallBuffer;

	/**
	 * Shared by all runners and incremented under the class lock, giving each started command a
	 * distinct "#n" label for logs and thread names.
	 */
	private static int processCounter;

	private static Path defaultDirectory;

	/**
	 * Requires at least one argument. The list is copied into an array whose first element
	 * resolveCommand may later replace with an absolute executable path.
	 */
	public CommandRunner(@NotNull List _command, @NotNull Executor _executor) {
		directory = defaultDirectory;

		Assertions.assertTrue(_command.size() > 0);
		command = (String[]) _command.toArray(new String[0]);

		executor = _executor;
	}

	/**
	 * Rejects a command that is not a valid path, or that is absolute but not a regular file. A
	 * relative name is searched on the PATH of the builder's environment and replaced in argv when
	 * found; otherwise it is passed on as given.
	 */
	public static void resolveCommand(String[] argv, ProcessBuilder pb) throws AppException {
		String command = argv[0];
		Path path = PathUtils.toPathOrNull(command);
		if (path == null || (path.isAbsolute() && !PathUtils.isRegularFile(path))) {
			throw new AppException("The executable '" + command + "' does not exist.");
		}
		if (!path.isAbsolute()) {
			Path executable = findExecutable(path.toString(), pb.environment());

			if (executable != null) {
				String exe = PathUtils.getAbsolutePath(executable);
				argv[0] = exe;
				log.debug("replacing command '" + path.toString() + "' by '" + exe + "'");
			}
		}

		pb.command(argv);
	}

	public void setDirectory(@Nullable Path _directory) {
		directory = _directory;
	}

	public void setEnvironmentModifier(@Nullable Consumer<Map<String, String>> _environmentModifier) {
		environmentModifier = _environmentModifier;
	}

	/**
	 * Wraps a plain stream in an OutputStreamCopier; null clears the sink, and the run then
	 * discards stdout.
	 */
	public void setStdout(@Nullable OutputStream copyStdout) {
		setStdoutSink(copyStdout != null ? new OutputStreamCopier(copyStdout) : null);
	}

	public void setStdoutSink(@Nullable CopyHandler copyStdout) {
		stdoutSink = copyStdout;
	}

	public void setStderr(@Nullable OutputStream copyStderr) {
		setStderrSink(copyStderr != null ? new OutputStreamCopier(copyStderr) : null);
	}

	public void setStderrSink(@Nullable CopyHandler copyStderr) {
		stderrSink = copyStderr;
	}

	public void setStdin(@Nullable InputStream _stdinStream) {
		stdinStream = _stdinStream;
	}

	public void setProcessMonitor(@Nullable ProcessMonitor _procmon) {
		procmon = _procmon;
	}

	public void setStopChecker(@Nullable StopChecker _stopChecker) {
		stopChecker = _stopChecker;
	}

	/**
	 * Replaces any earlier stdout sink with an in-memory buffer. Only exit code 0 without an
	 * exception yields text. Any other outcome throws an AppException naming the space-joined
	 * command, with the original exception as cause.
	 */
	public String runAndGetOutput() throws AppException {
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		setStdout(stdout);

		AppException error = null;
		int rc = 0;
		try {
			rc = runAndGetExitCode();
		} catch (AppException ex) {
			error = ex;
		}

		if (rc == 0 && error == null) {
			byte[] bytes = stdout.toByteArray();
			return new String(bytes, StandardCharsets.UTF_8);
		} else {
			StringBuilder command = new StringBuilder();

			for (String arg : this.command) {
				command.append(" ");
				command.append(arg);
			}

			throw new AppException(command.toString() + " failed with error code " + rc + ".", error);
		}
	}

	public int runAndGetExitCode() throws AppException {
		int rc;

		ProcessBuilder pb = new ProcessBuilder();
		// Checked before start, so a missing directory gives a clear AppException naming it.
		if (directory != null) {
			if (!Files.isDirectory(directory)) {
				throw new AppException("The working directory '" + PathUtils.getAbsolutePath(directory)
						+ "' does not exist.");
			}
			pb.directory(directory.toFile());
		}
		// The environment is applied before resolving the command because findExecutable reads
		// PATH from the builder's environment.
		applyEnvironment(environmentModifier, pb);
		resolveCommand(command, pb);

		String cid;
		synchronized (CommandRunner.class) {
			cid = "#" + processCounter++;
		}
		String commandText = FileUtils2.logCommandWithLabel(pb, log, cid);

		// Thread names carry the label plus the command text, cut to maxGobblerLength characters
		// unless debug logging is on. For example, with a limit of 100, a 250-character command
		// keeps its first 100 characters.
		String threadNameSuffix = cid + " "
				+ commandText.substring(0, log.isDebugEnabled() ? commandText.length()
						: Math.min(commandText.length(), maxGobblerLength));

		// Without a sink the stream is discarded by the redirect, so no gobbler is created for it
		// and none is counted in the wait below.
		if (stdoutSink == null) {
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}

		if (stderrSink == null) {
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		}

		Process proc;
		try {
			proc = pb.start();
		} catch (IOException ex1) {
			throw new AppException(ex1);
		}

		Semaphore semaphore = new Semaphore(0);

		InputStream is = proc.getInputStream();
		InputStream es = proc.getErrorStream();
		OutputStream os = proc.getOutputStream();

		StreamGobbler stdoutGob = null;
		if (stdoutSink != null) {
			// Output streams are wrapped so their reads report progress to the monitor; stdin is
			// copied without monitoring.
			stdoutGob = StreamGobbler.create("stdout-" + threadNameSuffix, wrapWithMonitor(is, procmon), stdoutSink,
					semaphore, false, executor);
		}

		StreamGobbler stderrGob = null;
		if (stderrSink != null) {
			stderrGob = StreamGobbler.create("stderr-" + threadNameSuffix, wrapWithMonitor(es, procmon), stderrSink,
					semaphore, false, executor);
		}

		StreamGobbler stdinGob = null;
		if (stdinStream != null) {
			stdinGob = StreamGobbler.create("stdin-" + threadNameSuffix, stdinStream, // not monitoring input
					new StreamCopier(os, smallBuffer ? 1 : 1024), null, true, executor);
		}

		BooleanFlag cancelled = new BooleanFlag();

		if (procmon != null) {
			// The killer handed to the monitor marks the run cancelled, kills the process tree and
			// releases two permits. That covers both output gobblers, so the wait below does not
			// block on a killed process.
			procmon.onStart(List.of(command), directory, () -> {
				cancelled.getAndSet(true);

				destroyProcess(proc, commandText, directory);

				// -- unblock the main thread
				semaphore.release(2);
			});
		}

		BooleanFlag runnerDone = new BooleanFlag();
		if (stopChecker != null) {
			// Polls the stop checker every 0.1 seconds until the process has exited, then does the
			// same kill and release as the monitor's killer.
			executor.execute(() -> {
				while (!runnerDone.getValueSynchronized()) {
					if (stopChecker.isStopped()) {
						cancelled.getAndSet(true);

						destroyProcess(proc, commandText, directory);

						// unblock the main thread
						semaphore.release(2);

						break;
					}

					ThreadUtils.sleepSeconds(0.1);
				}
			});
		}

		try {
			log.debug("waiting for process");
			rc = proc.waitFor();
			log.debug("return code: " + rc);

			// Set only after waitFor returns, so a stop request during the run is still acted on
			// before the poller ends.
			runnerDone.getAndSet(true);

			// closing stdin
			FileUtils2.closeQuietly(os);

			// wait for gobblers
			boolean forceCloseGobblers = false;
			{
				log.debug("waiting for gobblers for " + 60 + " seconds...");

				// One permit is expected per output gobbler that was created; with none, the wait
				// is skipped.
				int expectedGobblers = 0;
				if (stdoutGob != null) {
					expectedGobblers++;
				}
				if (stderrGob != null) {
					expectedGobblers++;
				}

				// Waits up to 60 seconds for the gobblers' permits; a timeout only marks them for
				// a force close.
				if (!(expectedGobblers > 0
						? semaphore.tryAcquire(expectedGobblers, 60, TimeUnit.SECONDS)
						: true)) {
					log.warn("force-closing gobblers");
					forceCloseGobblers = true;
				}
			}
			StreamGobbler.close(stdoutGob);
			StreamGobbler.close(stderrGob);

			// The process's output streams are closed after the gobblers whether or not those
			// finished.
			FileUtils2.closeQuietly((Closeable) is);
			FileUtils2.closeQuietly((Closeable) es);

			// if gobblers are still running, kill the process
			if (forceCloseGobblers) {
				log.debug("waiting for gobblers for further " + 60 + " seconds...");
				// The second wait asks for two permits regardless of how many gobblers exist. If
				// they do not arrive within another 60 seconds, the process tree is killed.
				if (!semaphore.tryAcquire(2, 60, TimeUnit.SECONDS)) {
					log.warn("gobblers still waiting - killing process");
					destroyProcess(proc, commandText, directory);
				}
			}

			log.debug("command finished: " + commandText);
		} catch (InterruptedException | IllegalThreadStateException ex) {
			throw new AppException(ex);
		} finally {
			// Sinks get finish() even when waiting throws.
			if (stdoutSink != null) {
				stdoutSink.finish();
			}
			if (stderrSink != null) {
				stderrSink.finish();
			}
		}

		// Cancellation is reported only after the sinks are finished, and the gobbler joins are
		// then skipped.
		if (cancelled.getValueSynchronized()) {
			log.info("Cancelled.");
			throw new CancelledException();
		}

		StreamGobbler.join(stdoutGob);
		StreamGobbler.join(stderrGob);
		StreamGobbler.join(stdinGob);

		return rc;
	}

	/**
	 * Without a modifier, on Windows the builder's environment has its entries replaced through
	 * CollectionUtils.replaceEntries with WindowsEnvironment.loadEnvironment(false). On other
	 * platforms it stays unchanged.
	 */
	private static void applyEnvironment(@Nullable Consumer<Map<String, String>> environmentModifier,
			ProcessBuilder pb) {
		Consumer<Map<String, String>> modifier = environmentModifier;
		if (modifier == null) {
			modifier = map -> {
				if (Platform2.isWindows()) {
					Map<String, String> victim = map;
					Map<String, String> source = WindowsEnvironment.loadEnvironment(false);
					CollectionUtils.replaceEntries(victim, source);
				}
			};
		}
		modifier.accept(pb.environment());
	}

	private static void destroyProcess(Process proc, String commandText, @Nullable Path directory) {
		String killMessage = "killing '" + commandText + "' ('" + directory + "') [destroy]";
		log.info(killMessage);
		destroyTree(proc.toHandle(), new HashSet());
	}

	// destroys the descendants first, then the process itself
	private static void destroyTree(ProcessHandle proc, Set<Long> destroyed) {
		try {
			// The pid set keeps a process from being visited twice. If pids are unsupported, the
			// error is logged and the walk continues.
			if (!destroyed.add(proc.pid())) {
				// already visited
				return;
			}
		} catch (UnsupportedOperationException ex) {
			log.error(ex);
		}

		Stream<ProcessHandle> tree;
		try {
			// descendants covers the whole subtree, not just direct children, and each one
			// recurses again; the pid set absorbs the repeats.
			tree = proc.descendants();
		} catch (RuntimeException ex) {
			log.error("failed to destroy process " + proc, ex);
			return;
		}
		// Each descendant is logged by its command line when known, then destroyed through the
		// same recursion. A failure for one child is logged and the rest continue.
		tree.forEach(child -> {
			try {
				child
						.info()
						.commandLine()
						.ifPresent(cl -> log.info("killing '" + cl + "' [destroy]"));

				destroyTree(child, destroyed);
			} catch (RuntimeException ex) {
				log.error("failed to kill child " + child);
			}
		});

		try {
			// The process itself is destroyed last, after its descendants.
			proc.destroy();
		} catch (IllegalStateException ex) {
			log.error("failed to destroy process " + proc, ex);
		}
	}

	/**
	 * Tries each PATH entry joined with the command as an executable regular file. On Windows, a
	 * name not ending in .exe is also tried with that suffix: "git" under C:\tools checks
	 * C:\tools\git, then C:\tools\git.exe. Returns null when PATH is missing or nothing matches.
	 */
	private static @Nullable Path findExecutable(@NotNull String command, Map env) {
		String paths = getPathVariable(env);
		if (paths == null) {
			return null;
		}

		for (String p : StringUtils.tokenize(paths, File.pathSeparator)) {
			Path base = PathUtils.toPathOrNullFromParts(p, command);
			if (base == null) {
				continue;
			}
			if (PathUtils.isRegularFile(base) && base.toFile().canExecute()) {
				return base;
			}

			if (Platform2.isWindows() && !base.toString().endsWith(".exe")) {
				Path with_exe = PathUtils.resolveSiblingWithSuffix(base, ".exe");
				if (PathUtils.isRegularFile(with_exe) && with_exe.toFile().canExecute()) {
					return with_exe;
				}
			}
		}

		return null;
	}

	/**
	 * Elsewhere PATH is read exactly. On Windows, "Path" is tried first, then any key equal to
	 * "path" ignoring case, because environment names there are case-insensitive.
	 */
	private static @Nullable String getPathVariable(Map env) {
		if (!Platform2.isWindows()) {
			return (String) env.get("PATH");
		}

		String path = (String) env.get("Path");
		if (path != null) {
			return path;
		}

		// fallback: try to find ignoring case
		Iterator i = env.keySet().iterator();
		while (i.hasNext()) {
			Object k = i.next();
			if ("path".equalsIgnoreCase((String) k)) {
				return (String) env.get(k);
			}
		}

		return null;
	}

	private static InputStream wrapWithMonitor(InputStream is, @Nullable ProcessMonitor procmon) {
		if (procmon == null) {
			return is;
		} else {
			return new MonitoredInputStream(is, procmon);
		}
	}
}
