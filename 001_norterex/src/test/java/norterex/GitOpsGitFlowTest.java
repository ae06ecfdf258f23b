package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Built-in Git-Flow: init (ConfigureGitFlowTask), feature start and finish as the start dialog's
 * runner and FeatureFinishOperation run them through GitFlowFacade.
 */
class GitOpsGitFlowTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();
	private final GitFlowConfig config = GitFlowConfig.DEFAULT;
	private Path repo;

	@BeforeEach
	void initialized() throws Exception {
		repo = dir.resolve("w");
		git(dir, "init", "-q", "-b", "master", repo.toString());
		write(repo, "a.txt", "a\n");
		commit(repo, "first");
		fx.run(new ConfigureGitFlowTask(null, new FilePath(repo), config));
	}

	@Test
	void initStartAndFinishFeature() throws Exception {
		assertEquals("develop", git(repo, "config", "gitflow.branch.develop"));
		assertEquals("feature/", git(repo, "config", "gitflow.prefix.feature"));
		assertEquals(git(repo, "rev-parse", "master"), git(repo, "rev-parse", "develop"));

		fx.run(startFeature("login"));
		assertEquals("refs/heads/feature/login", git(repo, "symbolic-ref", "HEAD"));
		assertEquals("develop", git(repo, "config", "gitflow.branch.feature/login.base"));

		write(repo, "f.txt", "f\n");
		commit(repo, "feature work");
		fx.run(finishFeature("login", FinishMode.MERGE));

		assertEquals("refs/heads/develop", git(repo, "symbolic-ref", "HEAD"));
		assertEquals("develop\nmaster", git(repo, "branch", "--format=%(refname:short)"));
		// no-ff: a merge commit on develop with the feature commit as second parent
		assertEquals("feature work", git(repo, "log", "-1", "--format=%s", "develop^2"));
	}

	@Test
	void finishBySquashAndByRebase() throws Exception {
		fx.run(startFeature("one"));
		write(repo, "1.txt", "1\n");
		commit(repo, "one a");
		write(repo, "1.txt", "11\n");
		commit(repo, "one b");
		fx.run(finishFeature("one", FinishMode.SQUASH));
		// one commit with master as its only parent
		assertEquals(git(repo, "rev-parse", "--short", "master"), git(repo, "log", "-1", "--format=%p", "develop"));
		assertTrue(git(repo, "log", "-1", "--format=%B", "develop").contains("one b"));

		fx.run(startFeature("two"));
		write(repo, "2.txt", "2\n");
		commit(repo, "two");
		git(repo, "checkout", "-q", "develop");
		write(repo, "d.txt", "d\n");
		commit(repo, "develop");
		String develop = git(repo, "rev-parse", "develop");
		fx.run(finishFeature("two", FinishMode.REBASE));

		assertEquals("refs/heads/develop", git(repo, "symbolic-ref", "HEAD"));
		assertEquals("two", git(repo, "log", "-1", "--format=%s", "develop"));
		assertEquals(develop, git(repo, "rev-parse", "develop~1"));
		assertEquals("develop\nmaster", git(repo, "branch", "--format=%(refname:short)"));
	}

	@Test
	void initEmptyRepositoryAndCloneTrackingRemote() throws Exception {
		Path empty = dir.resolve("empty");
		git(dir, "init", "-q", "-b", "main", empty.toString());
		fx.run(new ConfigureGitFlowTask(null, new FilePath(empty), config));
		// an initial commit on master, develop forked from it
		assertEquals("Initial commit", git(empty, "log", "-1", "--format=%s", "master"));
		assertEquals(git(empty, "rev-parse", "master"), git(empty, "rev-parse", "develop"));

		git(dir, "clone", "-q", "-b", "master", repo.toString(), "clone");
		Path clone = dir.resolve("clone");
		fx.run(new ConfigureGitFlowTask(null, new FilePath(clone), config));
		assertEquals("origin/develop", git(clone, "rev-parse", "--abbrev-ref", "develop@{upstream}"));
	}

	@Test
	void startRefusesExistingFeature() throws Exception {
		git(repo, "branch", "feature/login");

		GitException e = assertThrows(GitException.class, () -> fx.run(startFeature("login")));

		assertEquals("Branch 'feature/login' already exists. Pick another name.", e.getMessage());
	}

	@Test
	void finishRefusesLocalChanges() throws Exception {
		fx.run(startFeature("login"));
		write(repo, "a.txt", "dirty\n");

		GitException e = assertThrows(GitException.class, () -> fx.run(finishFeature("login", FinishMode.MERGE)));

		assertTrue(e.getMessage().startsWith("fatal: Working tree contains unstaged changes."), e.getMessage());
		assertEquals("refs/heads/feature/login", git(repo, "symbolic-ref", "HEAD"));
	}

	@Test
	void finishWithConflictResumesAfterResolution() throws Exception {
		fx.run(startFeature("login"));
		write(repo, "a.txt", "feature\n");
		commit(repo, "feature");
		git(repo, "checkout", "-q", "develop");
		write(repo, "a.txt", "develop\n");
		commit(repo, "develop");

		GitException e = assertThrows(GitException.class, () -> fx.run(finishFeature("login", FinishMode.MERGE)));
		assertEquals("There were merge conflicts.", e.getMessage());
		assertEquals("UU a.txt", git(repo, "status", "--porcelain"));

		write(repo, "a.txt", "resolved\n");
		commit(repo, "resolved");
		fx.run(finishFeature("login", FinishMode.MERGE));

		assertEquals("develop\nmaster", git(repo, "branch", "--format=%(refname:short)"));
	}

	private AbstractEnvironmentTask startFeature(String name) {
		return new AbstractEnvironmentTask(new FilePath(repo), config) {
			@Override
			protected boolean handleEnvironment(GitFlowFacade flow, OutputListener out, RepositoryChangeListener listener) throws GitException {
				flow.createOperations().startNamedBranch(name, config.getDevelopRef(), BranchComparator.alwaysFalse, listener, out);
				return false;
			}
		};
	}

	private AbstractEnvironmentTask finishFeature(String name, FinishMode mode) {
		return new AbstractEnvironmentTask(new FilePath(repo), config) {
			@Override
			protected boolean handleEnvironment(GitFlowFacade flow, OutputListener out, RepositoryChangeListener listener) throws GitException {
				flow.createOperations().finishBranchFlow(CommitRef3.branchRef(config.getFeaturePrefix() + name), null, mode, true, false, BranchComparator.alwaysFalse, listener, out);
				return true;
			}
		};
	}
}
