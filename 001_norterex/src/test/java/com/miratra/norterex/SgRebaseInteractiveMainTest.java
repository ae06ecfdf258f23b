package com.miratra.norterex;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.AppContext;
import norterex.ClientContext;
import norterex.RepositoryClientFactory;
import norterex.CommandOutputSink;
import norterex.DigestLabel;
import norterex.FsPath;
import norterex.GitException;
import norterex.HelperTestApplication;
import norterex.OutputListener;
import norterex.ProcessLauncher;
import norterex.ProgressSink;
import norterex.RebaseSequenceEditor;
import norterex.RepoPaths;
import norterex.RepositoryClient;
import norterex.RepositoryPool;
import norterex.ScanCache;
import norterex.Sha1Digest;

import static norterex.HelperTestApplication.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The interactive rebase as NorteRex runs it: Git calls irebase.sh (SgRebaseInteractiveMain) as
 * sequence editor, which hands the todo file to the editor registered in the running application.
 */
class SgRebaseInteractiveMainTest {
	@TempDir
	Path tmp;

	@Test
	void editorAnswersOkAndGitStopsAtTheEditedCommit() throws Exception {
		Path repo = repoWithTwoCommits();
		RepositoryClient client = client(repo);
		Sha1Digest second = head(repo);
		RebaseSequenceEditor editor = RebaseSequenceEditor.createFromCommit(second, false, client, output());

		editor.execute(new DigestLabel(parent(repo)), false, false, ProgressSink.NONE, OutputListener.SILENT, client);

		assertTrue(Files.readString(repo.resolve(".git/rebase-merge/done")).startsWith("edit " + second.toHexString()));
	}

	@Test
	void rejectedTodoMakesTheEditorExit1AndGitNotStart() throws Exception {
		Path repo = repoWithTwoCommits();
		RepositoryClient client = client(repo);
		// the editor expects the parent as first commit, but the todo holds only the head
		RebaseSequenceEditor editor = RebaseSequenceEditor.createFromCommit(parent(repo), false, client, output());

		GitException e = assertThrows(GitException.class, () ->
			editor.execute(new DigestLabel(parent(repo)), false, false, ProgressSink.NONE, OutputListener.SILENT, client));

		assertTrue(editor.isAborted());
		assertTrue(e.getMessage().contains("problem with the editor"), e.getMessage());
		assertFalse(Files.exists(repo.resolve(".git/rebase-merge")));
	}

	@Test
	void withoutServerTheEditorExits2() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		Map<String, String> env = new HashMap<>();
		ProcessLauncher.setupEnvironment(getClass(), port, HelperTestApplication.get().paths, env);
		env.put("norterex_rebase_id", "0");

		// as Git runs the editor: through the shell, found on the PATH NorteRex gives
		assertEquals(2, HelperTestApplication.run(tmp, env, "", List.of("sh", "-c", "irebase.sh \"$1\"", "sh", tmp.resolve("git-rebase-todo").toString())).exitCode());
	}

	private static RepositoryClient client(Path repo) throws IOException {
		HelperTestApplication app = HelperTestApplication.get();
		IndexCache indexCache = new IndexCache(app.model.getWorkspace());
		ClientContext context = new ClientContext(app.gitExecutable(), AppContext.getInstance(), new RepositoryPool(() -> HelperTestApplication.GIT, indexCache, indexCache));
		RepoPaths repoPaths = new RepoPaths() {
			public Path getRootPath() { return repo; }
			public Path toPath(FsPath repoPath) { throw new UnsupportedOperationException(); }
			public FsPath toRepoPath(Path path) { throw new UnsupportedOperationException(); }
		};
		return new RepositoryClient(repoPaths, context, RepositoryClientFactory.DEFAULT, new ScanCache(false), 0);
	}

	private static CommandOutputSink output() {
		return new CommandOutputSink() {
			public OutputListener getMonitor() { return OutputListener.SILENT; }
			public void writeError(String error) { }
			public void writeOutput(String output) { }
		};
	}

	private Path repoWithTwoCommits() throws Exception {
		Path repo = Files.createDirectories(tmp.resolve("repo"));
		git(repo, "init", "-q");
		git(repo, "config", "user.name", "Test");
		git(repo, "config", "user.email", "test@example.test");
		for (String content : List.of("1", "2")) {
			Files.writeString(repo.resolve("file.txt"), content);
			git(repo, "add", "file.txt");
			git(repo, "commit", "-q", "-m", "commit " + content);
		}
		return repo;
	}

	private static Sha1Digest head(Path repo) throws Exception {
		return Sha1Digest.fromString(git(repo, "rev-parse", "HEAD"));
	}

	private static Sha1Digest parent(Path repo) throws Exception {
		return Sha1Digest.fromString(git(repo, "rev-parse", "HEAD~1"));
	}
}
