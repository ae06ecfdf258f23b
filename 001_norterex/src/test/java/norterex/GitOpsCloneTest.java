package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The clone job as the clone wizard hands it on (CloneController.executeClone: the target added to
 * the repository list, then a CloneTask run by the cloning tab's ClonePanelController), with the
 * progress git prints parsed into phases.
 */
class GitOpsCloneTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();

	@Test
	void cloneLocalBareRepositoryWithSubmodule() throws Exception {
		Path bare = remoteWithSubmodule();
		RepositoryLocator locator = RepositoryLocator.create(dir.resolve("settings"), () -> {}, Set.of());
		Path target = dir.resolve("clone");
		// executeClone: the target joins the repository list, flagged as initializing
		RepositoryListEntry repository = (RepositoryListEntry) locator.computeChecked(() -> {
			RepositoryListEntry created = locator.getOrAddRepository(target, locator.resolveGroup(target, null, null));
			created.setInitializing(true);
			return created;
		});
		Host host = new Host(target);

		// a file:// URL, so git transfers a pack and reports its progress
		EdtTask done = new CloneTask(ResourceUri.parse(bare.toUri().toString()), true, 0, null, null, false, null, repository, host, fx.executors,
			BackupStore.create(dir.resolve("settings"), () -> {}), false, false)
			.run(host.sink, Flag.NONE);
		done.runInEdt(GitOpsFixture.SCOPE);

		assertTrue(locator.getRepositories().contains(repository));
		assertEquals(git(bare, "rev-parse", "main"), git(target, "rev-parse", "HEAD"));
		assertEquals("sub\n", Files.readString(target.resolve("sub/s.txt")), "submodule checked out");
		// git's progress lines became phases and a moving bar, not output
		assertTrue(host.phases.contains("Receiving objects: "), host.phases.toString());
		assertTrue(host.progress.getLast() > 0, host.progress.toString());
		assertTrue(host.output.stream().noneMatch(l -> l.startsWith("Receiving objects")), host.output.toString());
		assertEquals(List.of(target), host.refreshed);
		assertNull(host.error);
	}

	@Test
	void cloneWithoutSubmodulesAndCloneOfMissingRepository() throws Exception {
		Path bare = remoteWithSubmodule();
		Path target = dir.resolve("plain");
		Host host = new Host(target);

		clone(host, bare, target, false).runInEdt(GitOpsFixture.SCOPE);

		assertNull(host.error);
		assertTrue(Files.isDirectory(target.resolve("sub")));
		assertEquals(0, target.resolve("sub").toFile().list().length, "submodule left uninitialized");
		// and new submodules are not to be initialized later either
		assertEquals("false", git(target, "config", "norterex.submodule.initializenew"));

		// a repository that does not exist: git's error reaches the tab, the target is refreshed
		Path missing = dir.resolve("missing");
		Host failing = new Host(missing);
		clone(failing, dir.resolve("nothing.git"), missing, false).runInEdt(GitOpsFixture.SCOPE);
		assertTrue(failing.error.getMessage().contains("does not exist"), failing.error.getMessage());
		assertEquals(List.of(missing), failing.refreshed);
	}

	@Test
	void progressLinesOfGitBecomePhases() {
		List<String> bar = new ArrayList<>();
		FetchProgress progress = new FetchProgress(new ProgressSink() {
			public void setText(String text) {}
			public void setProgress(long value, long maxValue) { bar.add(value + "/" + maxValue); }
		});

		assertEquals("Enumerating objects: ", String.valueOf(progress.matchPhase("remote: Enumerating objects: 5, done.")));
		assertEquals("Counting objects: ", String.valueOf(progress.matchPhase("remote: Counting objects:  50% (1/2)\u001b[K")));
		// a blank line keeps the phase, a line of another kind ends it
		assertEquals("Counting objects: ", String.valueOf(progress.matchPhase("   ")));
		assertNull(progress.matchPhase("warning: redirecting to https://example.invalid/"));
		assertEquals("Receiving objects: ", String.valueOf(progress.matchPhase("Receiving objects: 100% (5/5), done.")));
		// a percentage going back does not move the bar back
		progress.matchPhase("Receiving objects:  40% (2/5)");
		// finished phases count whole: 100 for enumerating plus the current phase's percentage
		assertEquals(List.of("150/700", "200/700"), bar);
	}

	private EdtTask clone(Host host, Path url, Path target, boolean submodules) throws Exception {
		RepositoryLocator locator = RepositoryLocator.create(dir.resolve("settings"), () -> {}, Set.of());
		RepositoryListEntry repository = locator.getOrAddRepository(target, null);
		return new CloneTask(ResourceUri.fromPath(url), submodules, 0, null, null, false, null, repository, host, fx.executors,
			BackupStore.create(dir.resolve("settings"), () -> {}), false, false).run(host.sink, Flag.NONE);
	}

	/** A bare repository whose main branch has a submodule "sub" that points at another bare one. */
	private Path remoteWithSubmodule() throws Exception {
		Path sub = GitOpsFixture.repo(dir, "subwork");
		write(sub, "s.txt", "sub\n");
		commit(sub, "sub");
		Path subBare = dir.resolve("sub.git");
		git(dir, "clone", "-q", "--bare", sub.toString(), subBare.toString());
		Path work = GitOpsFixture.repo(dir, "work");
		git(work, "-c", "protocol.file.allow=always", "submodule", "add", "-q", subBare.toString(), "sub");
		commit(work, "add submodule");
		Path bare = dir.resolve("remote.git");
		git(dir, "clone", "-q", "--bare", work.toString(), bare.toString());
		return bare;
	}

	/**
	 * What the cloning tab offers the clone (ProviderAdapterWithActions and the clone handler of
	 * RepoPanelController), recording what reaches it. Git runs with file transport allowed for
	 * submodules, as a user's configuration allows it for local submodules.
	 */
	private final class Host implements CloneContext, CloneProgressListener {
		final List<String> phases = Collections.synchronizedList(new ArrayList<>());
		final List<String> output = Collections.synchronizedList(new ArrayList<>());
		final List<Long> progress = Collections.synchronizedList(new ArrayList<>());
		final List<Path> refreshed = new ArrayList<>();
		GitException error;
		final ClientContext client;
		final ProgressSink sink = new ProgressSink() {
			public void setText(String text) {}
			public void setProgress(long value, long maxValue) { progress.add(value); }
		};

		Host(Path target) {
			GitExecutable git = new GitExecutable(GitOpsFixture.GIT, Map.of("GIT_CONFIG_COUNT", "1", "GIT_CONFIG_KEY_0", "protocol.file.allow",
				"GIT_CONFIG_VALUE_0", "always"), fx.context.getGitExecutable().getExecutor(), NoOpHandler.INSTANCE, GitListener.INSTANCE, false);
			client = new ClientContext(git, AppContext.getInstance(), new RepositoryPool(() -> GitOpsFixture.GIT, RepoIndexProvider.DEFAULT, PackedRefsReader.DEFAULT));
		}

		public CommandResult findItem(OperationSource operation) { return this; }
		public RepositoryClientFactory getRepository() { return paths -> new RepositoryClient(paths, client, getRepository(), new ScanCache(false), 0); }
		public void addChangeListener(CommandOperation operation) {}
		public void removeChangeListener(RepositoryListEntry repository) {}
		public EdtExecutor getEdtExecutor() {
			return new EdtExecutor() {
				public ShellScope getShellScope() { return GitOpsFixture.SCOPE; }
				public void dispatch(EdtTask task) {}
			};
		}
		public ShellScope getProgressMonitor() { return GitOpsFixture.SCOPE; }
		public ClientContext getClientEnvironment(boolean interactive) { return client; }
		public AppPaths getUiContext() { return AppPaths.createFromName("settings", dir.resolve("app")); }
		public PathRefreshCallback getRefreshCallback() { return refreshed::add; }

		public void onProgress(ProgressPhase phase) { phases.add(phase.toString()); }
		public CommandOutputSink getOutput() {
			return new CommandOutputSink() {
				public OutputListener getMonitor() {
					return new OutputListener() {
						public void showExecutedCommand(Path workingDir, List<String> command) {}
						public void writeOutput(String text) { output.add(text); }
						public void printOutput(String line) { output.add(line); }
						public void printError(String line) { output.add(line); }
						public void flush() {}
					};
				}
				public void writeError(String text) { output.add(text); }
				public void writeOutput(String text) { output.add(text); }
			};
		}
		public EdtTask execute(String message, GitException exception) {
			error = exception;
			return scope -> {};
		}
	}
}
