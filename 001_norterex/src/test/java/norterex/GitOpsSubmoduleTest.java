package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Submodule jobs: adding one as the add wizard finishes (AddSubmoduleOperation), initializing all
 * (SubmoduleInitAction) or one with a chosen URL (SubmoduleInitWithUrlOperation) as
 * RepositorySubmoduleInitAction starts them, and updating: with the parent's pull, and the pull of a
 * deinitialized one (BlameCommand, as PullSubmodulesTask runs it).
 */
class GitOpsSubmoduleTest {
	@TempDir
	Path dir;

	/** git refuses local clones for submodules unless allowed. */
	private final GitOpsFixture fx = new GitOpsFixture(Map.of("GIT_CONFIG_COUNT", "1", "GIT_CONFIG_KEY_0", "protocol.file.allow", "GIT_CONFIG_VALUE_0", "always"));
	private final MenuItemNamer names = event -> "Pull";
	private Path lib;
	private Path parent;

	@BeforeEach
	void repositories() throws Exception {
		lib = GitOpsFixture.repo(dir, "lib");
		parent = GitOpsFixture.repo(dir, "parent");
	}

	@Test
	void addThenInitAllAndUpdate() throws Exception {
		fx.run(add(parent, "lib"));
		assertEquals("A  .gitmodules\nA  lib", git(parent, "status", "--porcelain"));
		assertEquals(git(lib, "rev-parse", "HEAD"), git(parent.resolve("lib"), "rev-parse", "HEAD"));
		commit(parent, "add lib");

		Path clone = cloneParent();
		fx.run(new SubmoduleInitAction(new FilePath(clone), true, fx.host, fx.executors, names));
		assertEquals(git(lib, "rev-parse", "HEAD"), git(clone.resolve("lib"), "rev-parse", "HEAD"));

		// the parent records a newer lib commit: pulling the parent updates lib to it
		write(lib, "l.txt", "l\n");
		commit(lib, "lib 2");
		git(parent.resolve("lib"), "pull", "-q");
		commit(parent, "lib 2");
		Remote origin;
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(clone))) {
			origin = RemoteConfig.load(client.openRepository()).getOriginRemote();
		}
		fx.run(new PullOperation(new FilePath(clone), origin, true, false, fx.host, fx.executors, GitOpsFixture.SCOPE));
		assertEquals(git(lib, "rev-parse", "HEAD"), git(clone.resolve("lib"), "rev-parse", "HEAD"));

		// a deinitialized submodule is cloned again by its pull (PullSubmodulesTask)
		git(clone, "submodule", "deinit", "-q", "lib");
		fx.run(new BlameCommand(List.of(ChangedEvent.create(clone, FsPath.fromPath("lib"))), fx.host, fx.executors));
		assertEquals(git(lib, "rev-parse", "HEAD"), git(clone.resolve("lib"), "rev-parse", "HEAD"));
	}

	@Test
	void initAllWithoutPullOnlyConfigures() throws Exception {
		fx.run(add(parent, "lib"));
		commit(parent, "add lib");
		Path clone = cloneParent();

		GitOpsFixture.Output out = fx.run(new SubmoduleInitAction(new FilePath(clone), false, fx.host, fx.executors, names));

		assertEquals(ResourceUri.fromPath(lib).toEncodedString(true), git(clone, "config", "submodule.lib.url"));
		assertFalse(Files.exists(clone.resolve("lib/.git")));
		assertNotNull(out.result, "reports the submodules as configured");
	}

	@Test
	void initOneWithChosenUrl() throws Exception {
		fx.run(add(parent, "lib"));
		commit(parent, "add lib");
		Path clone = cloneParent();
		Path mirror = dir.resolve("mirror");
		git(dir, "clone", "-q", "--bare", lib.toString(), mirror.toString());

		fx.run(new SubmoduleInitWithUrlOperation(ChangedEvent.create(clone, FsPath.fromPath("lib")), ResourceUri.fromPath(mirror), true, fx.host, fx.executors, names));

		assertEquals(ResourceUri.fromPath(mirror).toEncodedString(true), git(clone, "config", "submodule.lib.url"));
		assertEquals(git(lib, "rev-parse", "HEAD"), git(clone.resolve("lib"), "rev-parse", "HEAD"));
	}

	@Test
	void addRefusesExistingDirectory() throws Exception {
		Files.createDirectories(parent.resolve("lib"));

		GitException e = assertThrows(GitException.class, () -> fx.run(add(parent, "lib")));

		assertTrue(e.getMessage().startsWith("Directory '"), e.getMessage());
		assertEquals("", git(parent, "status", "--porcelain"));
	}

	@Test
	void addWizardPathAndUrlRules() throws Exception {
		TaskContext root = ChangedEvent.create(parent, FsPath.ROOT);
		assertEquals(FsPath.fromPath("libs/lib"), SubmodulePathValidator.validateSubmodulePath(root, "libs/lib"));
		assertThrows(ValidationException.class, () -> SubmodulePathValidator.validateSubmodulePath(root, "../outside"));
		ValidationException exists = assertThrows(ValidationException.class, () -> SubmodulePathValidator.validateSubmodulePath(root, "a.txt"));
		assertTrue(exists.getMessage().endsWith("already exists."), exists.getMessage());

		// a URL next to the parent's origin is offered relative first
		assertEquals(List.of("../lib.git", "https://h/org/lib.git"), SubmoduleAddOperation.buildCandidateUrls("https://h/org/lib.git", "https://h/org/app.git"));
		assertEquals(List.of("https://h/lib.git"), SubmoduleAddOperation.buildCandidateUrls("https://h/lib.git", null));
	}

	private AddSubmoduleOperation add(Path repo, String path) {
		ResourceUri url = ResourceUri.fromPath(lib);
		return new AddSubmoduleOperation(ChangedEvent.create(repo, FsPath.fromPath(path)), url, url, null);
	}

	private Path cloneParent() throws Exception {
		git(dir, "clone", "-q", parent.toString(), "clone");
		return dir.resolve("clone");
	}
}
