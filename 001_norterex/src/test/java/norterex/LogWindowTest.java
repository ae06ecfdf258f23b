package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ExternalTool;
import com.miratra.norterex.WindowTestApp;

/**
 * The Log and Blame windows behind the licence check, opened as the start with --log and --blame
 * opens them: what they show of a repository with branches, a merge, a tag and a rename, checked
 * against git.
 */
class LogWindowTest {
	// the windows go on reading their repositories after the test
	@TempDir(cleanup = CleanupMode.NEVER)
	Path dir;

	private Path repo() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "w");
		write(repo, "old.txt", "1\n2\n3\n4\n5\n");
		commit(repo, "add old");
		git(repo, "branch", "side");
		git(repo, "branch", "other");
		write(repo, "a.txt", "a\nmain\n");
		commit(repo, "main change");
		git(repo, "checkout", "-q", "side");
		write(repo, "s.txt", "s\n");
		commit(repo, "side work");
		git(repo, "checkout", "-q", "main");
		git(repo, "merge", "-q", "--no-ff", "--no-edit", "side");
		git(repo, "mv", "old.txt", "new.txt");
		commit(repo, "rename");
		git(repo, "tag", "-a", "v1", "-m", "v1");
		return repo;
	}

	@Test
	void logWindowShowsGraphRefsAndTheFilesOfASelectedCommit() throws Exception {
		Path repo = repo();
		WindowTestApp app = WindowTestApp.get();
		int before = app.context.getFrameManager().getFrames().size();
		app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.toString(), new ExternalTool(TaskKind.log, repo.toString(), null)));
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().size() > before, 30_000);
		LogPanel frame = assertInstanceOf(LogPanel.class, app.context.getFrameManager().getFrames().stream().skip(before).findFirst().orElseThrow());
		RefLogPanelModel graph = frame.graphController.getGraphView();

		// the graph shows HEAD's history with the refs git has on each commit
		List<String> expected = git(repo, "log", "--format=%H").lines().toList();
		app.pumpUntil(() -> graph.listCommits().stream().filter(n -> n.getCommitId() != null).count() == expected.size(), 30_000);
		Set<String> shown = new HashSet<>();
		for (CommitNode node : graph.listCommits()) {
			if (node.getCommitId() != null) {
				Set<String> refs = new HashSet<>();
				node.getBranchRows().forEach(row -> refs.add(((BranchRow) row).getRef().getName()));
				shown.add(node.getCommitId().toHexString() + (refs.isEmpty() ? "" : " " + new TreeSet<>(refs)));
			}
		}
		Set<String> withRefs = new HashSet<>();
		for (String id : expected) {
			String refs = git(repo, "for-each-ref", "--points-at", id, "--format=%(refname)").lines().sorted().toList().toString();
			withRefs.add(id + ("[]".equals(refs) ? "" : " " + refs));
		}
		assertEquals(withRefs, shown);
		assertEquals(repo.toRealPath(), ((RepositoryListEntry) frame.getSelection().iterator().next()).getAbsolutePath().toRealPath());

		// selecting the rename lists its files as git's diff-tree does
		CommitNode rename = graph.listCommits().stream().filter(n -> expected.getFirst().equals(n.getCommitId() == null ? null : n.getCommitId().toHexString())).findFirst().orElseThrow();
		graph.setSelectedCommits(List.of(rename), true);
		app.pumpUntil(() -> !frame.diffPanel.filesTable.getRows().isEmpty(), 30_000);
		Set<String> files = new HashSet<>();
		for (Object row : frame.diffPanel.filesTable.getRows()) {
			files.add(((FileItem) row).getPath().toRelativeString());
		}
		assertEquals(Set.of("new.txt"), files);
		assertEquals("R100\told.txt\tnew.txt", git(repo, "diff-tree", "-r", "-M", "--name-status", "HEAD~1", "HEAD"));
	}

	@Test
	void welcomeDialogOfAnEmptyLogWindowReopensAPreviousRepository() throws Exception {
		Path repo = repo();
		WindowTestApp app = WindowTestApp.get();
		app.model.getWorkspace().addRepository("w", repo);
		// an empty log window, as Show Log Window opens it with no repository chosen, asks what to do
		app.context.getRepositoryOpener().createTarget(ViewMode.log, true);
		Shell welcome = app.dialog("Welcome to");
		Table previous = WindowTestApp.find(welcome, Table.class, t -> true);
		app.pumpUntil(() -> previous.getSize().y > 3 * previous.getItemHeight(), 10_000);
		HostingAccountsWindowTest.press(app, welcome, "OK");
		// the log window shows the repository's commits
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(f -> f instanceof LogPanel log
			&& log.getSelection().stream().anyMatch(r -> ((RepositoryListEntry) r).getAbsolutePath().equals(repo))
			&& !log.graphController.getGraphView().listCommits().isEmpty()), 30_000);
	}

	@Test
	void blameWindowShowsLineCommitsAndAnOlderRevision() throws Exception {
		Path repo = repo();
		WindowTestApp app = WindowTestApp.get();
		AnnotateWindow frame = blame(repo, 2);

		// the line asked for is selected, with the commit git blames for it
		GraphRow row = frame.fileView.getSelectedRow();
		String blamed = git(repo, "blame", "--porcelain", "-L", "2,2", "a.txt").lines().findFirst().orElseThrow().substring(0, 40);
		assertEquals(blamed, ((AnnotateRevision) row.getRevision()).getId().toHexString());
		// the file's lines as git blames them, no empty line after the last one
		assertEquals(git(repo, "show", "HEAD:a.txt"), frame.fileView.getEditor().getTextWidget().getText());
		// the Line History shows the line at the caret, and follows a click on another line
		assertTrue(frame.historyView.getEditor().getTextWidget().getText().startsWith("main\n"));
		frame.fileView.getEditor().getTextWidget().setCaretOffset(0);
		assertTrue(frame.historyView.getEditor().getTextWidget().getText().startsWith("a\n"));

		// choosing the older revision shows the file as it was there
		Combo revisions = (Combo) frame.revisionTable.getControl();
		revisions.select(revisions.getItemCount() - 1);
		revisions.notifyListeners(SWT.Selection, new Event());
		String oldest = git(repo, "log", "--format=%H", "--", "a.txt").lines().toList().getLast();
		String text = git(repo, "show", oldest + ":a.txt");
		app.pumpUntil(() -> text.equals(frame.fileView.getEditor().getTextWidget().getText()), 30_000);
	}

	@Test
	void blameWindowHandedTheFirstLineShowsItsLineHistory() throws Exception {
		// --blame a.txt:1: the caret already stands at that line, so it does not move
		AnnotateWindow frame = blame(repo(), 1);
		assertTrue(frame.historyView.getEditor().getTextWidget().getText().startsWith("a\n"));
		frame.getShell().dispose();
	}

	/** The Blame window that the start's --blame a.txt:LINE hands over opens. */
	private static AnnotateWindow blame(Path repo, int line) throws Exception {
		WindowTestApp app = WindowTestApp.get();
		int before = app.context.getFrameManager().getFrames().size();
		app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.resolve("a.txt") + ":" + line, new ExternalTool(TaskKind.blame, null, null)));
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().size() > before, 30_000);
		return assertInstanceOf(AnnotateWindow.class, app.context.getFrameManager().getFrames().stream().skip(before).findFirst().orElseThrow());
	}

	@Test
	void investigateHandedOverByASecondStartOpensTheDeepGitWindow() throws Exception {
		Path repo = repo();
		WindowTestApp app = WindowTestApp.get();
		DeepGitCommand command = new DeepGitCommand(app.context.getRepositoryOpener(), app.executor);
		byte[] request = (repo.resolve("new.txt") + "\n").getBytes();
		assertEquals(List.of("ok"), app.offUi(() -> command.readParams(null, new ByteArrayInputStream(request))));
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(BlameView4.class::isInstance), 30_000);
		// View > Show Toolbar shows its Back and Forward
		Shell deepGit = ((DialogFrame) app.context.getFrameManager().getFrames().stream().filter(BlameView4.class::isInstance).findFirst().orElseThrow()).getShell();
		Toolbar bar = WindowTestApp.find(deepGit, Toolbar.class, t -> t.getParent() == deepGit);
		assertEquals(List.of("Go Back", "Go Forward"), ((List<?>) bar.items).stream().filter(ActionItem.class::isInstance).map(i -> ((ActionItem) i).action.getText()).toList());
	}
}
