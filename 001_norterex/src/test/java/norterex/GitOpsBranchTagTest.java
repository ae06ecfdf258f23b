package norterex;

import static norterex.GitOpsFixture.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Branch and tag jobs: AddBranchOperation, LocalBranchCheckoutOperation, RenameBranchOperation,
 * DeleteLocalBranchesOperation, AddTagCommand and DeleteTagsOperation.
 */
class GitOpsBranchTagTest {
	@TempDir
	Path dir;

	private final GitOpsFixture fx = new GitOpsFixture();
	private final GlobalStashSettingsProvider stashSettings = () -> null;

	@Test
	void createCheckoutRenameAndDeleteBranch() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		FilePath paths = new FilePath(repo);

		fx.run(addBranch(paths, "feature", true));
		assertEquals("refs/heads/feature", git(repo, "symbolic-ref", "HEAD"));

		fx.run(new LocalBranchCheckoutOperation(paths, CommitRef3.branchRef("main"), false, stashSettings, fx.host, fx.executors, () -> false, null, GitOpsFixture.SCOPE));
		assertEquals("refs/heads/main", git(repo, "symbolic-ref", "HEAD"));

		fx.run(new RenameBranchOperation(paths, CommitRef3.branchRef("feature"), "topic"));
		assertEquals("main\ntopic", git(repo, "branch", "--format=%(refname:short)"));

		fx.run(new DeleteLocalBranchesOperation(paths, List.of(CommitRef3.branchRef("topic"))));
		assertEquals("main", git(repo, "branch", "--format=%(refname:short)"));
	}

	@Test
	void branchErrors() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		FilePath paths = new FilePath(repo);

		GitException current = assertThrows(GitException.class, () -> fx.run(new DeleteLocalBranchesOperation(paths, List.of(CommitRef3.branchRef("main")))));
		assertEquals("You can't delete the current branch.", current.getMessage());

		GitException existing = assertThrows(GitException.class, () -> fx.run(addBranch(paths, "main", false)));
		assertTrue(existing.getMessage().contains("already exists"), existing.getMessage());
		assertEquals("main", git(repo, "branch", "--format=%(refname:short)"));
	}

	@Test
	void checkoutGivesFilesBelowADirectoryWithItsOwnAttributesTheRootsLineEndings() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		Files.createDirectories(repo.resolve("sub"));
		GitOpsFixture.write(repo, "sub/.gitattributes", "*.bin binary\n");
		GitOpsFixture.write(repo, "sub/x.txt", "one\ntwo\n");
		GitOpsFixture.commit(repo, "sub");
		git(repo, "checkout", "-q", "-b", "crlf");
		GitOpsFixture.write(repo, ".gitattributes", "*.txt eol=crlf\n");
		GitOpsFixture.commit(repo, "crlf");
		git(repo, "checkout", "-q", "main");

		fx.run(new LocalBranchCheckoutOperation(new FilePath(repo), CommitRef3.branchRef("crlf"), false, stashSettings, fx.host, fx.executors, () -> false, null, GitOpsFixture.SCOPE));

		// git leaves the unchanged file as it was; the program rewrites it for the root's eol=crlf
		assertEquals("one\r\ntwo\r\n", Files.readString(repo.resolve("sub/x.txt")));
	}

	@Test
	void annotatedTagOnCommitAndDelete() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		String first = git(repo, "rev-parse", "HEAD");
		GitOpsFixture.write(repo, "a.txt", "two\n");
		GitOpsFixture.commit(repo, "second");
		FilePath paths = new FilePath(repo);

		fx.run(new AddTagCommand(paths, "v1", new DigestLabel(Sha1Digest.fromString(first)), false, "release one", null, null));
		assertEquals("tag", git(repo, "cat-file", "-t", "v1"));
		assertEquals(first, git(repo, "rev-parse", "v1^{commit}"));
		assertEquals("release one", git(repo, "tag", "-l", "--format=%(contents:subject)", "v1"));

		assertThrows(GitException.class, () -> fx.run(new AddTagCommand(paths, "v1", null, false, null, null, null)));

		fx.run(new DeleteTagsOperation(paths, List.of("v1"), false));
		assertEquals("", git(repo, "tag"));
	}

	private AddBranchOperation addBranch(FilePath paths, String name, boolean checkout) {
		return new AddBranchOperation(paths, new BranchAddResult(CommitRef3.branchRef(name), false, null), null, checkout, false, stashSettings, fx.host, fx.executors, GitOpsFixture.SCOPE);
	}
}
