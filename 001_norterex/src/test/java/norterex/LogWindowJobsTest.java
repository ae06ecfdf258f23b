package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ExternalTool;
import com.miratra.norterex.WindowTestApp;

/**
 * Jobs of the Log window run as a user runs them, on a repository with three branches, a merge, tags and
 * a renamed file: the Files view's context menu (the file's log across the rename, Investigate), checked
 * against git.
 */
class LogWindowJobsTest {
	@TempDir
	static Path tmp;

	private WindowTestApp app;
	private Path repo;

	private LogPanel open(TestInfo test) throws Exception {
		repo = GitOpsFixture.repo(tmp.resolve(test.getTestMethod().orElseThrow().getName()), "w");
		write(repo, "old.txt", "1\n2\n3\n");
		commit(repo, "add old");
		git(repo, "branch", "side");
		git(repo, "branch", "feature");
		write(repo, "m.txt", "m\n");
		commit(repo, "main change");
		git(repo, "checkout", "-q", "side");
		write(repo, "s.txt", "s\n");
		commit(repo, "side work");
		git(repo, "checkout", "-q", "main");
		git(repo, "merge", "-q", "--no-ff", "--no-edit", "side");
		git(repo, "mv", "old.txt", "new.txt");
		commit(repo, "rename");
		write(repo, "new.txt", "1\n2x\n3\n");
		commit(repo, "edit new");
		git(repo, "tag", "-a", "v1", "-m", "v1");
		app = WindowTestApp.get();
		LogPanel frame = (LogPanel) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.toString(), new ExternalTool(TaskKind.log, repo.toString(), null))));
		Set<String> head = git(repo, "log", "--format=%H").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(frame.graphController.getGraphView()).equals(head), 30_000);
		return frame;
	}

	@Test
	void filesViewMenuLogFollowsTheFileAcrossItsRename(TestInfo test) throws Exception {
		LogPanel frame = selectHeadFile(test);
		LogFileFrame log = assertInstanceOf(LogFileFrame.class, newFrame(() -> contextMenu(frame, "Log")));
		Set<String> follow = git(repo, "log", "--follow", "--format=%H", "--", "new.txt").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(log.logTable.getGraphView()).equals(follow), 30_000);
	}

	@Test
	void filesViewMenuInvestigateShowsTheBlamedFile(TestInfo test) throws Exception {
		LogPanel frame = selectHeadFile(test);
		DialogFrame deepGit = newFrame(() -> contextMenu(frame, "Investigate"));
		String content = git(repo, "show", "HEAD:new.txt");
		app.pumpUntil(() -> texts(deepGit.getShell()).stream().anyMatch(text -> text.startsWith(content)), 30_000);
	}

	/** The HEAD commit selected in the graph, and its one file in the Files view. */
	private LogPanel selectHeadFile(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		graph.setSelectedCommits(List.of(graph.listCommits().getFirst()), true);
		app.pumpUntil(() -> frame.diffPanel.filesTable.getRows().size() == 1, 30_000);
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		return frame;
	}

	private DialogFrame newFrame(java.util.concurrent.Callable<?> open) throws Exception {
		int before = app.context.getFrameManager().getFrames().size();
		open.call();
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().size() > before, 30_000);
		return (DialogFrame) app.context.getFrameManager().getFrames().stream().skip(before).findFirst().orElseThrow();
	}

	private static Set<String> ids(RefLogPanelModel graph) {
		return ((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null).map(n -> n.getCommitId().toHexString()).collect(Collectors.toSet());
	}

	/** Opens the Files view's context menu on its selection, as a right click does, and clicks the item. */
	private Object contextMenu(LogPanel frame, String label) {
		Control table = ((java.util.Set<?>) frame.diffPanel.filesTable.getControls()).stream().map(Control.class::cast).filter(Control::isVisible).findFirst().orElseThrow();
		table.setFocus();
		table.notifyListeners(SWT.FocusIn, new Event());
		while (app.display.readAndDispatch()) {
			// the selection of the focused view
		}
		List<Menu> shown = new ArrayList<>();
		Listener onShow = event -> {
			if (event.widget instanceof Menu menu) {
				shown.add(menu);
			}
		};
		app.display.addFilter(SWT.Show, onShow);
		Event detect = new Event();
		detect.x = table.toDisplay(5, 5).x;
		detect.y = table.toDisplay(5, 5).y;
		table.notifyListeners(SWT.MenuDetect, detect);
		app.pumpUntil(() -> shown.stream().anyMatch(menu -> item(menu, label) != null), 10_000);
		app.display.removeFilter(SWT.Show, onShow);
		Menu menu = shown.stream().filter(m -> item(m, label) != null).findFirst().orElseThrow();
		assertTrue(item(menu, label).getEnabled(), label);
		item(menu, label).notifyListeners(SWT.Selection, new Event());
		menu.setVisible(false);
		while (app.display.readAndDispatch()) {
			// the events of the closing menu
		}
		return null;
	}

	private static MenuItem item(Menu menu, String label) {
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").startsWith(label)).findFirst().orElse(null);
	}

	private static List<String> texts(Composite parent) {
		List<String> texts = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (child instanceof StyledText text) {
				texts.add(text.getText());
			}
			if (child instanceof Composite composite) {
				texts.addAll(texts(composite));
			}
		}
		return texts;
	}
}
