package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Shell;

/**
 * Repositories made with the real git, and the program's client layer over them the way the
 * application joins it: a {@link GitExecutable} on /usr/bin/git, the repository pool, and one
 * {@link RepositoryClient} per job from a {@link RepositoryClientFactory}.
 */
final class GitOpsFixture implements RepositoryClientFactory {
	static final Path GIT = Path.of("/usr/bin/git");
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "git-io");
		t.setDaemon(true);
		return t;
	});
	private static AppContext app;

	final ClientContext context;

	GitOpsFixture() {
		this(Map.of());
	}

	/** With extra environment for every git the program runs. */
	GitOpsFixture(Map<String, String> env) {
		synchronized (GitOpsFixture.class) {
			if (app == null) {
				app = new AppContext(Log.getLogger("test"));
			}
		}
		GitExecutable git = new GitExecutable(GIT, env, EXECUTOR, NoOpHandler.INSTANCE, GitListener.INSTANCE, false);
		RepositoryPool pool = new RepositoryPool(() -> GIT, RepoIndexProvider.DEFAULT, PackedRefsReader.DEFAULT);
		context = new ClientContext(git, app, pool);
	}

	@Override
	public RepositoryClient createClientEnvironment(RepoPaths paths) {
		return new RepositoryClient(paths, context, this, new ScanCache(false), 0);
	}

	/** Runs a job as the command queue does and returns what it printed. */
	Output run(CommandHandler job) throws GitException {
		Output out = new Output();
		out.result = job.execute(this, out, RepositoryChangeListener.NOOP, ProgressSink.NONE, Flag.NONE);
		return out;
	}

	final OperationHost host = new OperationHost() {
		public ShellScope getProgressMonitor() { return SCOPE; }
		public ClientContext getClientEnvironment(boolean quiet) { return context; }
		public AppPaths getUiContext() { return null; }
	};

	final ExecutorProvider executors = () -> EXECUTOR;

	static final ShellScope SCOPE = new ShellScope() {
		public Shell getShell() { return null; }
		public boolean isRoot() { return true; }
		public boolean canAttach(BaseDialog dialog) { return false; }
		public void detach(BaseDialog dialog) {}
	};

	/** A working repository on branch main with one commit of a.txt. */
	static Path repo(Path dir, String name) throws Exception {
		Path repo = dir.resolve(name);
		Files.createDirectories(repo);
		git(repo, "init", "-q", "-b", "main");
		git(repo, "config", "user.name", "T");
		git(repo, "config", "user.email", "t@e");
		write(repo, "a.txt", "a\n");
		commit(repo, "first");
		return repo;
	}

	/** A repository whose main and side branches both changed a.txt. */
	static Path divergedRepo(Path dir) throws Exception {
		Path repo = repo(dir, "w");
		git(repo, "checkout", "-q", "-b", "side");
		write(repo, "a.txt", "side\n");
		commit(repo, "side");
		git(repo, "checkout", "-q", "main");
		write(repo, "a.txt", "main\n");
		commit(repo, "main");
		return repo;
	}

	static void write(Path repo, String name, String text) throws Exception {
		Files.writeString(repo.resolve(name), text);
	}

	static void commit(Path repo, String message) throws Exception {
		git(repo, "add", "-A");
		git(repo, "commit", "-q", "-m", message);
	}

	static String git(Path dir, String... args) throws Exception {
		return gitRaw(dir, 0, args).stripTrailing();
	}

	/** Runs git expecting the given exit code. */
	static String gitRaw(Path dir, int expectedExit, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("git", "-c", "user.name=T", "-c", "user.email=t@e", "-c", "commit.gpgsign=false"));
		cmd.addAll(Arrays.asList(args));
		for (int attempt = 0; ; attempt++) {
			ProcessBuilder builder = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
			// a test's own git status, polled while the window acts, takes no index.lock that the window's git then finds
			builder.environment().put("GIT_OPTIONAL_LOCKS", "0");
			Process p = builder.start();
			String out = new String(p.getInputStream().readAllBytes());
			int exit = p.waitFor();
			// a window's own git (a status refresh) may hold the index for a moment
			if (exit != expectedExit && out.contains("index.lock': File exists") && attempt < 50) {
				Thread.sleep(100);
				continue;
			}
			assertEquals(expectedExit, exit, out);
			return out;
		}
	}

	/** Records the command lines and the lines git printed. */
	static final class Output implements CommandOutputSink, OutputListener {
		final StringBuilder text = new StringBuilder();
		final List<String> commands = new ArrayList<>();
		EdtTask result;

		public OutputListener getMonitor() { return this; }
		public void writeError(String line) { text.append(line).append('\n'); }
		public void writeOutput(String line) { text.append(line).append('\n'); }
		public void showExecutedCommand(Path dir, List<String> command) { commands.add(String.join(" ", command.subList(1, command.size()))); }
		public void printOutput(String line) { text.append(line).append('\n'); }
		public void printError(String line) { text.append(line).append('\n'); }
		public void flush() {}

		@Override
		public String toString() { return commands + "\n" + text; }
	}

	/** Dispatches the window's events until git prints the expected text for these arguments there. */
	static void until(com.miratra.norterex.WindowTestApp app, Path in, String expected, String... args) {
		String[] last = new String[1];
		try {
			app.pumpUntil(() -> {
				try {
					return (last[0] = git(in, java.util.stream.Stream.concat(java.util.stream.Stream.of("--no-optional-locks"), Arrays.stream(args)).toArray(String[]::new))).equals(expected);
				}
				catch (Exception | AssertionError notYet) {
					last[0] = notYet.getMessage();
					return false;
				}
			}, 30_000);
		}
		catch (AssertionError timedOut) {
			assertEquals(expected, last[0]);
		}
	}
}
