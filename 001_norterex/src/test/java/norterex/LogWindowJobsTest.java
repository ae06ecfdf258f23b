package norterex;

import static norterex.GitOpsFixture.commit;
import static norterex.GitOpsFixture.git;
import static norterex.GitOpsFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.ExternalTool;
import com.miratra.norterex.WindowTestApp;

/**
 * Jobs of the Log window run as a user runs them, on a repository with three branches, a merge, a tag and
 * a renamed file: the Files view's context menu (the file's log across the rename, Investigate), the
 * graph's branch filter and text filters (message, author, path), its Sort and Coloring options, Find Object and
 * its commit menu (bisect marks, cherry-pick), checked against git.
 */
class LogWindowJobsTest {
	// the windows go on reading their repositories after the test
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path tmp;

	private WindowTestApp app;
	private Path repo;

	private LogPanel open(TestInfo test) throws Exception {
		repo(test);
		return open();
	}

	private LogPanel open() throws Exception {
		LogPanel frame = (LogPanel) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.toString(), new ExternalTool(TaskKind.log, repo.toString(), null))));
		Set<String> head = git(repo, "log", "--format=%H").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(frame.graphController.getGraphView()).equals(head) && !frame.isBusy(), 30_000);
		return frame;
	}

	private void repo(TestInfo test) throws Exception {
		repo = GitOpsFixture.repo(tmp.resolve(test.getTestMethod().orElseThrow().getName()), "w");
		write(repo, "old.txt", "1\n2\n3\n");
		commit(repo, "add old");
		git(repo, "branch", "side");
		git(repo, "branch", "feature");
		write(repo, "m.txt", "m\n");
		commit(repo, "main change");
		git(repo, "checkout", "-q", "side");
		write(repo, "s.txt", "s\n");
		git(repo, "add", "s.txt");
		git(repo, "commit", "-q", "-m", "side work", "--author=Bob <b@e>");
		git(repo, "checkout", "-q", "feature");
		write(repo, "f.txt", "f\n");
		commit(repo, "feature work");
		git(repo, "checkout", "-q", "main");
		git(repo, "merge", "-q", "--no-ff", "--no-edit", "side");
		git(repo, "mv", "old.txt", "new.txt");
		commit(repo, "rename");
		write(repo, "new.txt", "1\n2x\n3\n");
		commit(repo, "edit new");
		git(repo, "tag", "-a", "v1", "-m", "v1");
		app = WindowTestApp.get();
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
		// the Navigation view lists the file's commits as git log --follow does
		Field navigation = BlameFrame.class.getDeclaredField("navigation");
		Field viewer = NavigationPane.class.getDeclaredField("viewer");
		navigation.setAccessible(true);
		viewer.setAccessible(true);
		GraphView rows = (GraphView) viewer.get(navigation.get(((BlameView4) deepGit).blameModel));
		Set<String> follow = git(repo, "log", "--follow", "--format=%H", "--", "new.txt").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ((List<?>) rows.getItems()).stream().filter(CommitGraphNode.class::isInstance).map(n -> ((CommitGraphNode) n).getCommitId().toHexString()).collect(Collectors.toSet()).equals(follow), 30_000);
		// its row of the rename commit blames the file as it was there
		String rename = git(repo, "rev-parse", "HEAD~1");
		rows.setSelectedItems(true, ((List<?>) rows.getItems()).stream().filter(n -> n instanceof CommitGraphNode node && node.getCommitId().toHexString().equals(rename)).toArray(GraphItem[]::new));
		String renamed = git(repo, "show", "HEAD~1:new.txt");
		app.pumpUntil(() -> texts(deepGit.getShell()).stream().anyMatch(text -> text.startsWith(renamed)), 30_000);
	}

	@Test
	void filesViewMenuBlameShowsTheFileAtTheSelectedCommit(TestInfo test) throws Exception {
		repo(test);
		write(repo, "new.txt", "changed\n");
		LogPanel frame = open();
		selectHead(frame);
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		// the Blame window shows the file as the commit has it, not as the working tree does
		AnnotateWindow blame = assertInstanceOf(AnnotateWindow.class, newFrame(() -> contextMenu(frame, "Blame")));
		app.pumpUntil(() -> blame.fileView.getEditor().getTextWidget().getText().equals("1\n2x\n3"), 30_000);
		blame.getShell().dispose();
	}

	@Test
	void filesViewMenuSaveAsSavesTheFileBeforeTheSelectedCommit(TestInfo test) throws Exception {
		LogPanel frame = selectHeadFile(test);
		// the dialog lays out its Target File label, path field and chooser button, and opens
		contextMenu(frame, "Save As");
		Shell dialog = app.dialog("Save File As");
		Path target = tmp.resolve("saved.txt");
		WindowTestApp.find(dialog, Text.class, t -> true).setText(target.toString());
		// its first button saves the file as it was before the commit
		WindowTestApp.find(dialog, Button.class, b -> b.getText().startsWith("Save")).notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> Files.isRegularFile(target), 30_000);
		app.pumpUntil(() -> { try { return Files.readString(target).equals("1\n2\n3\n"); } catch (java.io.IOException e) { return false; } }, 30_000);
	}

	@Test
	void filesViewMenuSplitOffFilesMovesTheSelectedFileIntoItsOwnCommit(TestInfo test) throws Exception {
		repo(test);
		write(repo, "m.txt", "m2\n");
		write(repo, "new.txt", "1\n2x\n3\n4\n");
		commit(repo, "two files");
		LogPanel frame = open();
		selectHead(frame, 2);
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		contextMenu(frame, "Split Off Files");
		press(app.dialog("Split Off Files"), "Split After");
		// the commit keeps new.txt, and m.txt follows in its own split-off commit
		GitOpsFixture.until(app, repo, "split-off! two files\ntwo files", "log", "-2", "--format=%s");
		assertEquals("m.txt", git(repo, "show", "--format=", "--name-only", "HEAD").strip());
		assertEquals("new.txt", git(repo, "show", "--format=", "--name-only", "HEAD~1").strip());
	}

	@Test
	void investigateClickedLineGoesDeeperAndWindowMenuSwitchesViews(TestInfo test) throws Exception {
		repo(test);
		// investigated as --investigate does, at a HEAD that does not change the file
		write(repo, "m.txt", "m2\n");
		commit(repo, "other file");
		BlameView4 deepGit = (BlameView4) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.resolve("new.txt").toString(), new ExternalTool(TaskKind.deepGit, null, null))));
		BlameModel model = deepGit.blameModel.getModel();
		StyledText text = deepGit.blameModel.getBlameView().getView().getTextWidget();
		String content = git(repo, "show", "HEAD:new.txt");
		// the file's lines as git blames them, no empty line after the last one
		app.pumpUntil(() -> text.getText().equals(content), 30_000);
		// a click on the last line selects it, and its origins can be investigated
		Event click = new Event();
		click.button = 1;
		click.y = text.getLinePixel(2) + 1;
		text.notifyListeners(SWT.MouseDown, click);
		text.notifyListeners(SWT.MouseUp, click);
		// the go-deeper button beside the blame (the line's popup has a button of that name too)
		Field action = BlameFrame.class.getDeclaredField("blameAction");
		action.setAccessible(true);
		Button deeper = (Button) ((DoubleOrigin) action.get(deepGit.blameModel)).getControl();
		app.pumpUntil(() -> model.getOriginLines() != null && deeper.getEnabled(), 30_000);
		assertEquals(Integer.valueOf(2), model.getLineSelection().getIndex());
		// the Blame+Origins perspective's Origin view shows the file as the commit that added the line has it
		Menu window = Arrays.stream(deepGit.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("Window")).findFirst().orElseThrow().getMenu();
		item(window, "Blame+Origins Perspective").setSelection(true);
		item(window, "Blame+Origins Perspective").notifyListeners(SWT.Selection, new Event());
		String before = git(repo, "show", git(repo, "log", "--diff-filter=A", "--format=%H", "--", "old.txt") + ":old.txt");
		StyledText origin = deepGit.blameModel.getOriginView().getView().getTextWidget();
		app.pumpUntil(() -> origin.getText().startsWith(before), 30_000);
		// going deeper blames the file (before its rename) at the commit that added the line
		deeper.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> text.getText().equals(before), 30_000);
		// the View menu's Go Back blames the file as before going deeper, its Go Forward goes deeper again
		Menu view = Arrays.stream(deepGit.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("View")).findFirst().orElseThrow().getMenu();
		view.notifyListeners(SWT.Show, new Event());
		assertTrue(item(view, "Go Back").getEnabled());
		item(view, "Go Back").notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> text.getText().equals(content), 30_000);
		view.notifyListeners(SWT.Show, new Event());
		assertTrue(item(view, "Go Forward").getEnabled());
		item(view, "Go Forward").notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> text.getText().equals(before), 30_000);
		// the Window menu toggles the Line History and switches the perspective
		boolean shown = model.isLineHistoryVisible();
		item(window, "Line History").setSelection(!shown);
		item(window, "Line History").notifyListeners(SWT.Selection, new Event());
		assertEquals(!shown, model.isLineHistoryVisible());
		item(window, "Log Perspective").setSelection(true);
		item(window, "Log Perspective").notifyListeners(SWT.Selection, new Event());
		assertEquals(BlameViewKind.log, model.getViewKind());
	}

	@Test
	void investigatePerspectivesFillTheWindowWithTheirViews(TestInfo test) throws Exception {
		LogPanel frame = selectHeadFile(test);
		BlameView4 deepGit = (BlameView4) newFrame(() -> contextMenu(frame, "Investigate"));
		StyledText text = deepGit.blameModel.getBlameView().getView().getTextWidget();
		String content = git(repo, "show", "HEAD:new.txt");
		app.pumpUntil(() -> text.getText().equals(content), 30_000);
		// Blame: the blame view reaches the go-deeper button beside it
		Field action = BlameFrame.class.getDeclaredField("blameAction");
		Field detail = BlameFrame.class.getDeclaredField("detailView");
		action.setAccessible(true);
		detail.setAccessible(true);
		Control blame = deepGit.blameModel.getBlameView().getComposite();
		Control deeper = ((DoubleOrigin) action.get(deepGit.blameModel)).getControl();
		app.pumpUntil(() -> deeper.getBounds().x - blame.getBounds().x - blame.getBounds().width < 20, 10_000);
		// Log: the Files view shows the whole file name
		Menu window = Arrays.stream(deepGit.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("Window")).findFirst().orElseThrow().getMenu();
		item(window, "Log Perspective").setSelection(true);
		item(window, "Log Perspective").notifyListeners(SWT.Selection, new Event());
		Table files = ((ControlState) field(detail.get(deepGit.blameModel), "table")).getTable();
		GC gc = new GC(files);
		int name = gc.textExtent("new.txt").x;
		gc.dispose();
		app.pumpUntil(() -> files.getItemCount() == 1 && files.getColumn(0).getWidth() > name, 30_000);
		// Blame+Origins: its Origin Candidates slide in beside the Navigation in place of the Files
		item(window, "Blame+Origins Perspective").setSelection(true);
		item(window, "Blame+Origins Perspective").notifyListeners(SWT.Selection, new Event());
		Field controller = BlameFrame.class.getDeclaredField("refreshController");
		controller.setAccessible(true);
		Object layout = controller.get(deepGit.blameModel);
		Control candidates = (Control) field(layout, "blameSideControl");
		Rectangle side = ((Composite) field(layout, "sideContainer")).getClientArea();
		app.pumpUntil(() -> candidates.isVisible() && candidates.getSize().equals(new Point(side.width, side.height)), 10_000);
		// Diff: the diff fills its pane, also after the window grows
		item(window, "Diff Perspective").setSelection(true);
		item(window, "Diff Perspective").notifyListeners(SWT.Selection, new Event());
		Control diff = ((CompareModel) deepGit.blameModel.getLogPanel().getViewer()).getControl();
		app.pumpUntil(() -> diff.isVisible() && diff.getSize().equals(new Point(diff.getParent().getClientArea().width, diff.getParent().getClientArea().height)), 10_000);
		deepGit.getShell().setSize(deepGit.getShell().getSize().x + 200, deepGit.getShell().getSize().y + 100);
		app.pumpUntil(() -> diff.getSize().x > 600 && diff.getSize().equals(new Point(diff.getParent().getClientArea().width, diff.getParent().getClientArea().height)), 10_000);
	}

	@Test
	void investigateOriginsPerspectiveShowsItsFilesTabOnlyThere(TestInfo test) throws Exception {
		repo(test);
		BlameView4 deepGit = (BlameView4) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.resolve("new.txt").toString(), new ExternalTool(TaskKind.deepGit, null, null))));
		BlameModel model = deepGit.blameModel.getModel();
		StyledText text = deepGit.blameModel.getBlameView().getView().getTextWidget();
		String content = git(repo, "show", "HEAD:new.txt");
		app.pumpUntil(() -> text.getText().equals(content), 30_000);
		// the 2nd line, changed by HEAD, has origins to investigate in the Blame+Origins perspective
		Event click = new Event();
		click.button = 1;
		click.y = text.getLinePixel(1) + 1;
		text.notifyListeners(SWT.MouseDown, click);
		text.notifyListeners(SWT.MouseUp, click);
		Menu window = Arrays.stream(deepGit.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("Window")).findFirst().orElseThrow().getMenu();
		item(window, "Blame+Origins Perspective").setSelection(true);
		item(window, "Blame+Origins Perspective").notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> model.getPerspectiveState(BlameViewKind.origins) == null, 30_000);
		Field summary = BlameFrame.class.getDeclaredField("summaryView");
		summary.setAccessible(true);
		BorderedTabFolder tabs = (BorderedTabFolder) ((ControlBuilder) field(summary.get(deepGit.blameModel), "tabBuilder")).getControl();
		assertEquals(1, tabs.getTabCount());
		// the Origins perspective adds the Files tab beside the Origin Candidates, going back removes it
		item(window, "Origins Perspective").setSelection(true);
		item(window, "Origins Perspective").notifyListeners(SWT.Selection, new Event());
		assertEquals(BlameViewKind.origins, model.getViewKind());
		assertEquals(2, tabs.getTabCount());
		item(window, "Blame+Origins Perspective").setSelection(true);
		item(window, "Blame+Origins Perspective").notifyListeners(SWT.Selection, new Event());
		assertEquals(1, tabs.getTabCount());
	}

	@Test
	void investigateLineAddedInTheWorkingTreeBlamesTheCommittedFile(TestInfo test) throws Exception {
		repo(test);
		String content = git(repo, "show", "HEAD:new.txt");
		write(repo, "new.txt", content + "\n4\n5\n");
		LogPanel frame = open();
		// the working-tree row, its modified file, and the caret on its 5th line in the Changes view
		RefLogPanelModel graph = frame.graphController.getGraphView();
		long settled = System.currentTimeMillis() + 4000;
		app.pumpUntil(() -> System.currentTimeMillis() > settled, 10_000);
		app.pumpUntil(() -> {
			graph.setSelectedCommits(((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() == null).toList(), true);
			return frame.diffPanel.filesTable.getRows().size() == 1;
		}, 30_000);
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		app.pumpUntil(() -> find(frame.getShell(), StyledText.class, t -> t.getText().startsWith(content + "\n4\n5")) != null, 30_000);
		StyledText changes = find(frame.getShell(), StyledText.class, t -> t.getText().startsWith(content + "\n4\n5"));
		changes.setCaretOffset(changes.getOffsetAtLine(4));
		// Investigate blames the file as committed, which has no such line
		BlameView4 deepGit = (BlameView4) newFrame(() -> contextMenu(frame, "Investigate"));
		StyledText text = deepGit.blameModel.getBlameView().getView().getTextWidget();
		app.pumpUntil(() -> text.getText().equals(content), 30_000);
	}

	@Test
	void investigateDiffAfterGoingDeeperFillsItsPaneWithTheInvestigatedFile(TestInfo test) throws Exception {
		repo(test);
		write(repo, "m.txt", "m2\n");
		write(repo, "new.txt", "1\n2x\n3\n4\n");
		commit(repo, "two files");
		BlameView4 deepGit = (BlameView4) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.resolve("new.txt").toString(), new ExternalTool(TaskKind.deepGit, null, null))));
		BlameModel model = deepGit.blameModel.getModel();
		StyledText text = deepGit.blameModel.getBlameView().getView().getTextWidget();
		app.pumpUntil(() -> text.getText().equals("1\n2x\n3\n4"), 30_000);
		// of the commit's two files, the Diff's file is the investigated one, not the first
		app.pumpUntil(() -> model.getCommitFile() != null, 30_000);
		assertEquals("new.txt", model.getCommitFile().getRepository().getName());
		// a click on the 2nd line and the go-deeper button beside the blame
		Event click = new Event();
		click.button = 1;
		click.y = text.getLinePixel(1) + 1;
		text.notifyListeners(SWT.MouseDown, click);
		text.notifyListeners(SWT.MouseUp, click);
		Field action = BlameFrame.class.getDeclaredField("blameAction");
		action.setAccessible(true);
		Button deeper = (Button) ((DoubleOrigin) action.get(deepGit.blameModel)).getControl();
		Menu window = Arrays.stream(deepGit.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("Window")).findFirst().orElseThrow().getMenu();
		item(window, "Blame+Origins Perspective").setSelection(true);
		item(window, "Blame+Origins Perspective").notifyListeners(SWT.Selection, new Event());
		// the Origin view shows the 2nd line's origin, no longer that of the 1st line the blame selected first
		StyledText origin = deepGit.blameModel.getOriginView().getView().getTextWidget();
		app.pumpUntil(() -> origin.getText().startsWith("1\n2x\n3") && model.getOriginLines() != null && deeper.getEnabled(), 30_000);
		deeper.notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> text.getText().equals("1\n2x\n3"), 30_000);
		// the Diff perspective, slid in from the Blame perspective, fills its pane
		item(window, "Blame Perspective").setSelection(true);
		item(window, "Blame Perspective").notifyListeners(SWT.Selection, new Event());
		item(window, "Diff Perspective").setSelection(true);
		item(window, "Diff Perspective").notifyListeners(SWT.Selection, new Event());
		Field controller = BlameFrame.class.getDeclaredField("refreshController");
		controller.setAccessible(true);
		Control diff = (Control) field(controller.get(deepGit.blameModel), "diffControl");
		app.pumpUntil(() -> diff.isVisible() && diff.getSize().x > 300 && diff.getSize().equals(new Point(diff.getParent().getClientArea().width, diff.getParent().getClientArea().height)), 10_000);
	}

	@Test
	void selectedCommitShowsItsDetailsAndItsFilesDiff(TestInfo test) throws Exception {
		repo(test);
		// LFS installed (its .git/lfs folder) does not make the repository's commits shallow
		git(repo, "lfs", "install", "--local");
		LogPanel frame = open();
		selectHead(frame);
		// the Commit view: id, no "(shallow)", author and parent as git has them
		String commit = git(repo, "log", "-1", "--format=Commit %h%nby %an, ", "--abbrev=8");
		String parent = "\nparent " + git(repo, "log", "-1", "--format=%p", "--abbrev=8");
		app.pumpUntil(() -> texts(frame.getShell()).stream().anyMatch(text -> text.startsWith(commit) && text.contains(parent)), 30_000);
		// its avatar is the author's, with the initials of the author's name
		Image avatar = (Image) field(field(field(((DetailsPanelController) field(frame, "detailsView")).details, "detailsContainer"), "logView"), "avatarImage");
		assertSame(app.context.getGravatarCache().getImage(git(repo, "log", "-1", "--format=%an"), git(repo, "log", "-1", "--format=%ae"), avatar.getBounds().width), avatar);
		// the file in the Changes view: its version before and in the commit
		Control table = ((java.util.Set<?>) frame.diffPanel.filesTable.getControls()).stream().map(Control.class::cast).filter(Control::isVisible).findFirst().orElseThrow();
		// its Name column shows the file's 16-pixel icon and its whole name
		GC gc = new GC(table);
		int name = 16 * WidgetUtils.getDpiFactorOf(table) + gc.textExtent("new.txt").x;
		gc.dispose();
		assertTrue(((Table) table).getColumn(0).getWidth() > name, ((Table) table).getColumn(0).getWidth() + " " + name);
		table.notifyListeners(SWT.FocusIn, new Event());
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		String before = git(repo, "show", "HEAD~1:new.txt") + "\n";
		String after = git(repo, "show", "HEAD:new.txt") + "\n";
		app.pumpUntil(() -> texts(frame.getShell()).containsAll(List.of(before, after)), 30_000);
		// Edit > Filter Files puts the cursor in the Files view's filter
		Text filter = find(frame.getShell(), Text.class, t -> "File Filter".equals(t.getMessage()));
		// the field shows whole beside the Files view's toolbar and the Comments tab
		assertTrue(filter.getParent().getSize().x >= filter.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, filter.getParent().getSize() + " " + filter.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		Arrays.stream(app.display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Password Store")).forEach(shell -> press(shell, "OK"));
		frame.getShell().forceActive();
		run(actions(frame), ActionIds.filterFiles);
		app.pumpUntil(() -> app.display.getFocusControl() == filter, 10_000);
	}

	@Test
	void selectedCommitShowsItsDetailsAfterRepositorySettingsOk(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		// Repository > Settings... > OK, nothing changed, writes the empty tag-grouping lists
		run(actions(frame), ActionIds.repositorySettings);
		press(app.dialog("Repository Settings"), "OK");
		GitOpsFixture.until(app, repo, "", "config", "taggrouping.groups");
		run(actions(frame), ActionIds.refresh);
		app.pumpUntil(() -> !frame.isBusy(), 30_000);
		// the Commit view then follows the selected commit: its id, its message and the tag that follows it
		RefLogPanelModel graph = frame.graphController.getGraphView();
		String rename = git(repo, "rev-parse", "HEAD~1");
		String commit = git(repo, "log", "-1", "--format=Commit %h", "--abbrev=8", rename);
		app.pumpUntil(() -> {
			if (!selected(graph).equals(List.of(rename))) {
				graph.setSelectedCommits(((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null && rename.equals(n.getCommitId().toHexString())).toList(), true);
			}
			List<String> texts = texts(frame.getShell());
			return texts.stream().anyMatch(text -> text.startsWith(commit)) && texts.stream().anyMatch(text -> text.startsWith("rename\n") && text.contains("tags v1"));
		}, 30_000);
	}

	@Test
	void repositorySettingWrittenAfterARemovedIncludeKeepsItsSection(TestInfo test) throws Exception {
		repo = GitOpsFixture.repo(tmp.resolve(test.getTestMethod().orElseThrow().getName()), "w");
		Files.writeString(repo.resolve(".git/inc"), "[taggrouping]\n\tsingles = x\n");
		git(repo, "config", "include.path", "inc");
		// as the Repository Settings dialog writes its local config, after the include was removed from it
		GitConfig settings = GitConfig.forPath(repo, ConfigContext.of(tmp.resolve("home").toString(), null));
		WritableConfig local = settings.getLocalConfig();
		local.unsetValue("include", null, "path");
		local.unset("include", null);
		local.setValue("taggrouping", null, "groups", "v*");
		settings.save();
		assertEquals("taggrouping.groups v*", git(repo, "config", "--local", "--get-regexp", "groups"));
	}

	@Test
	void twoSelectedCommitsShowTheFilesDiffBetweenThem(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		selectHead(frame);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		List<String> two = List.of(git(repo, "rev-parse", "HEAD"), git(repo, "rev-parse", "HEAD~3"));
		graph.setSelectedCommits(((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null && two.contains(n.getCommitId().toHexString())).toList(), true);
		// the Files view lists what git diff between the two lists
		List<String> diff = git(repo, "diff", "--name-only", "--no-renames", "HEAD~3", "HEAD").lines().sorted().toList();
		app.pumpUntil(() -> ((List<?>) frame.diffPanel.filesTable.getRows()).stream().map(row -> ((FileItem) row).getPath().toRelativeString()).sorted().toList().equals(diff), 30_000);
	}

	@Test
	void graphAuthorAvatarsFitTheirRows(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		GraphView graph = frame.graphController.getGraphView().getGraphView().getGraphView();
		// the graph painted as on screen: the last row's avatar, its author's colour, ends within the row
		Image shot = new Image(app.display, graph.getTableControl().getSize().x, graph.getTableControl().getSize().y);
		Event paint = new Event();
		paint.gc = new GC(shot);
		paint.width = shot.getBounds().width;
		paint.height = shot.getBounds().height;
		graph.getTableControl().notifyListeners(SWT.Paint, paint);
		paint.gc.dispose();
		String[] root = git(repo, "log", "--max-parents=0", "--format=%an%n%ae").split("\n");
		ImageData avatar = app.context.getGravatarCache().getImage(root[0], root[1], GravatarCache.smallSize).getImageData();
		RGB color = avatar.palette.getRGB(avatar.getPixel(0, 0));
		ImageData pixels = shot.getImageData();
		int last = -1;
		for (int y = 0; y < pixels.height; y++) {
			for (int x = 0; x < pixels.width; x++) {
				last = pixels.palette.getRGB(pixels.getPixel(x, y)).equals(color) ? y : last;
			}
		}
		shot.dispose();
		assertTrue(last >= 0 && last < graph.getItemCount() * graph.getRowHeight(), last + " " + graph.getItemCount() + " " + graph.getRowHeight());
	}

	@Test
	void graphTextFiltersShowWhatGitSelects(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		Text filter = (Text) frame.graphController.filterController.getControl();
		// message, then author
		Set<String> change = Set.of(git(repo, "log", "--format=%H", "--grep=change"));
		filter.setText("change");
		app.pumpUntil(() -> ids(graph).equals(change), 30_000);
		Set<String> bob = Set.of(git(repo, "log", "--format=%H", "--author=Bob"));
		filter.setText("Bob");
		app.pumpUntil(() -> ids(graph).equals(bob), 30_000);
		// the filter's Reset button clears it and shows every commit again
		((Button) field(frame.graphController.highlightHandler, "resetButton")).notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> filter.getText().isEmpty() && ids(graph).size() == 7, 30_000);
		// path: the Name toggle matches the commits that changed s.txt
		Button name = find(frame.getShell(), Button.class, "Name*");
		name.setSelection(true);
		name.notifyListeners(SWT.Selection, new Event());
		filter.setText("s.txt");
		Set<String> changedS = git(repo, "log", "--format=%H", "--full-history", "--", "s.txt").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(graph).equals(changedS), 30_000);
		name.setSelection(false);
		name.notifyListeners(SWT.Selection, new Event());
		filter.setText("");
		app.pumpUntil(() -> ids(graph).size() == 7, 30_000);
	}

	@Test
	void graphSortAndFindObjectByIdAndTag(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		ActionRegistry actions = actions(frame);
		String main = git(repo, "rev-parse", "HEAD~2^1");
		String side = git(repo, "rev-parse", "HEAD~2^2");
		// Sort: first parents before merge parents puts main's commit above side's (merge parents first, the
		// default, had it below) at once, without a refresh, and the item is checked
		assertTrue(order(graph).indexOf(side) < order(graph).indexOf(main));
		Action firstParents = actions.getAction(ActionIds.sortCommitsFirstParentsBeforeMergeParents);
		firstParents.run();
		assertTrue(order(graph).indexOf(main) >= 0 && order(graph).indexOf(main) < order(graph).indexOf(side), order(graph).toString());
		assertTrue(firstParents.isSelectable() && firstParents.isSelected());
		Action mergeParents = actions.getAction(ActionIds.sortCommitsMergeParentsBeforeFirstParents);
		mergeParents.run();
		// back to the default order, which the other tests of this JVM share
		assertTrue(mergeParents.isSelected() && !firstParents.isSelected());

		// Find Object: a commit id selects its commit; a tag asks, and Reveal selects the tagged commit
		find(actions, side.substring(0, 8));
		app.pumpUntil(() -> selected(graph).equals(List.of(side)), 30_000);
		Set<Shell> before = Set.of(app.display.getShells());
		find(actions, "v1");
		app.pumpUntil(() -> dialog(before, Button.class, "Reveal") != null, 30_000);
		dialog(before, Button.class, "Reveal").notifyListeners(SWT.Selection, new Event());
		String tagged = git(repo, "rev-parse", "v1^{commit}");
		app.pumpUntil(() -> selected(graph).equals(List.of(tagged)), 30_000);
	}

	@Test
	void branchFilterShowsTheCheckedBranch(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		SelectionState filter = ((BranchPanel) field(frame, "branchesPanel")).tree.contentProvider.getPresenter();
		BranchTreeNode feature = checkFeature(frame);
		app.pumpUntil(() -> filter.getState(feature).isTrue(), 30_000);
		filter.setState(feature);
		Set<String> head = git(repo, "log", "--format=%H").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(frame.graphController.getGraphView()).equals(head), 30_000);
	}

	/** Clicks the feature branch's box in the Branches view: the graph shows its commits beside HEAD's, which the window always shows. */
	private BranchTreeNode checkFeature(LogPanel frame) throws Exception {
		ContentSink branches = ((BranchPanel) field(frame, "branchesPanel")).tree;
		BranchTreeNode[] feature = new BranchTreeNode[1];
		app.pumpUntil(() -> (feature[0] = ((List<?>) branches.collectAllNodes()).stream().map(BranchTreeNode.class::cast).filter(n -> String.valueOf(n.getItem()).endsWith("[refs/heads/feature])")).findFirst().orElse(null)) != null, 30_000);
		branches.contentProvider.getPresenter().setState(feature[0]);
		Set<String> withFeature = git(repo, "log", "--format=%H", "HEAD", "feature").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(frame.graphController.getGraphView()).equals(withFeature), 30_000);
		return feature[0];
	}

	@Test
	void coloringOptionRepaintsTheGraph(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		ActionRegistry actions = actions(frame);
		Control table = graph.getGraphView().getGraphView().getTableControl();
		int defaultLook = painted(table);
		// Branch Coloring greys what HEAD does not reach, at once (the table had shown its buffered image)
		Action branch = actions.getAction(ActionIds.logCommitsColoringBranch);
		branch.run();
		assertTrue(branch.isSelected() && DelegatingRefColors.unwrap(graph.getStyle()) instanceof ReachabilityGraphColorer);
		app.pumpUntil(() -> painted(table) != defaultLook, 10_000);
		// Set Anchor Commit of the Log menu measures it from the selected side commit instead of HEAD
		String side = git(repo, "rev-parse", "side");
		graph.setSelectedCommits(((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null && side.equals(n.getCommitId().toHexString())).toList(), true);
		int fromHead = painted(table);
		run(actions, ActionIds.viewSetAnchorCommit);
		assertEquals(List.of(side), ((List<?>) graph.getAnchors()).stream().map(id -> ((Sha1Digest) id).toHexString()).toList());
		app.pumpUntil(() -> painted(table) != fromHead, 10_000);
		// Varying Coloring gives each lane its own colour, at once and after a refresh (F5)
		Action varying = actions.getAction(ActionIds.logCommitsColoringLegacy);
		varying.run();
		assertTrue(varying.isSelected() && DelegatingRefColors.unwrap(graph.getStyle()) instanceof GraphLaneColorizer);
		app.pumpUntil(() -> painted(table) != defaultLook, 10_000);
		Set<String> head = git(repo, "log", "--format=%H").lines().collect(Collectors.toSet());
		run(actions, ActionIds.refresh);
		app.pumpUntil(() -> !frame.isBusy() && ids(graph).equals(head) && painted(table) != defaultLook, 30_000);
		// the side commit stays selected through the refresh; unselected, the graph paints as at first
		graph.clearSelection();
		actions.getAction(ActionIds.logCommitsColoringDefault).run();
		app.pumpUntil(() -> painted(table) == defaultLook, 10_000);
	}

	/** The table as it paints itself. */
	private static int painted(Control table) {
		Image image = new Image(table.getDisplay(), table.getSize().x, table.getSize().y);
		GC gc = new GC(image);
		table.print(gc);
		gc.dispose();
		int hash = Arrays.hashCode(image.getImageData().data);
		image.dispose();
		return hash;
	}

	@Test
	void mainWindowOpensTheLogWindowAndAFilesBlameAndLog(TestInfo test) throws Exception {
		repo(test);
		write(repo, "new.txt", "1\n2x\n3\n4\n");
		WorkTreeFrame main = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		ActionRegistry actions = main.actionBindings.getMainRegistry();
		// Show Log Window of the toolbar and the Repository menu
		Set<String> all = git(repo, "log", "--format=%H").lines().collect(Collectors.toSet());
		LogPanel log = assertInstanceOf(LogPanel.class, newFrame(() -> run(actions, ActionIds.logRepository)));
		app.pumpUntil(() -> ids(log.graphController.getGraphView()).equals(all), 30_000);

		// the changed file selected in the files view: Blame and Log of its context menu
		Table[] files = new Table[1];
		app.pumpUntil(() -> (files[0] = find(main.getShell(), Table.class, t -> t.isVisible() && t.getItemCount() == 1)) != null, 30_000);
		files[0].notifyListeners(SWT.FocusIn, new Event());
		files[0].setSelection(0);
		Event click = new Event();
		click.item = files[0].getItem(0);
		files[0].notifyListeners(SWT.Selection, click);
		AnnotateWindow blame = assertInstanceOf(AnnotateWindow.class, newFrame(() -> run(actions, ActionIds.annotate)));
		String blamed = git(repo, "blame", "--porcelain", "-L", "2,2", "HEAD", "--", "new.txt").substring(0, 40);
		app.pumpUntil(() -> blame.fileView.getEditor().getTextWidget().getText().equals("1\n2x\n3"), 30_000);
		blame.selectLine(1);
		assertEquals(blamed, ((AnnotateRevision) blame.fileView.getSelectedRow().getRevision()).getId().toHexString());
		LogFileFrame fileLog = assertInstanceOf(LogFileFrame.class, newFrame(() -> run(actions, ActionIds.log)));
		Set<String> follow = git(repo, "log", "--follow", "--format=%H", "--", "new.txt").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(fileLog.logTable.getGraphView()).containsAll(follow), 30_000);
	}

	@Test
	void graphCommitMenuAndBannerMarkBisectGoodAndBad(TestInfo test) throws Exception {
		repo(test);
		git(repo, "bisect", "start");
		LogPanel frame = open();
		// a graph commit's menu marks it, as git bisect bad and good do
		String bad = git(repo, "rev-parse", "HEAD~1");
		String good = git(repo, "rev-list", "--max-parents=0", "HEAD");
		graphMenu(frame, bad, "Mark as Bad");
		app.pumpUntil(() -> Files.exists(repo.resolve(".git/refs/bisect/bad")) && !frame.commandRunner.isProcessingCommand(), 30_000);
		graphMenu(frame, good, "Mark as Good");
		app.pumpUntil(() -> Files.exists(repo.resolve(".git/refs/bisect/good-" + good)), 30_000);
		// the bisecting banner's Mark HEAD as Good marks the commit git checked out
		app.pumpUntil(() -> !frame.commandRunner.isProcessingCommand(), 30_000);
		String tried = git(repo, "rev-parse", "HEAD");
		run(actions(frame), ActionIds.bisectGood);
		app.pumpUntil(() -> Files.exists(repo.resolve(".git/refs/bisect/good-" + tried)), 30_000);
		String log = git(repo, "bisect", "log");
		assertTrue(log.contains("git bisect bad " + bad) && log.contains("git bisect good " + good) && log.contains("git bisect good " + tried), log);
	}

	@Test
	void graphCommitMenuCherryPicksACommitOfAnotherBranch(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		// the feature branch checked in the Branches view, its commit cherry-picked from its menu
		Field field = LogPanel.class.getDeclaredField("branchesPanel");
		field.setAccessible(true);
		ContentSink branches = ((BranchPanel) field.get(frame)).tree;
		BranchTreeNode[] feature = new BranchTreeNode[1];
		app.pumpUntil(() -> (feature[0] = ((List<?>) branches.collectAllNodes()).stream().map(BranchTreeNode.class::cast).filter(n -> String.valueOf(n.getItem()).endsWith("[refs/heads/feature])")).findFirst().orElse(null)) != null, 30_000);
		branches.contentProvider.getPresenter().setState(feature[0]);
		String pick = git(repo, "rev-parse", "feature");
		app.pumpUntil(() -> ids(frame.graphController.getGraphView()).contains(pick) && !frame.isBusy(), 30_000);
		Set<Shell> before = Set.of(app.display.getShells());
		graphMenu(frame, pick, "Cherry-Pick");
		app.pumpUntil(() -> dialog(before, Button.class, "Cherry-Pick  Commit") != null, 30_000);
		dialog(before, Button.class, "Cherry-Pick  Commit").notifyListeners(SWT.Selection, new Event());
		app.pumpUntil(() -> Files.exists(repo.resolve("f.txt")) && !frame.isBusy(), 30_000);
		assertEquals("feature work", git(repo, "log", "-1", "--format=%s"));
	}

	@Test
	void graphToolbarOptionsShowTheWorkingTreePermanently(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		// the Graph view's Options button beside the filter: the clean working tree gets its row, and loses it again
		toolbarMenu(frame.getShell(), "Options", "Show Working Tree Permanently");
		app.pumpUntil(() -> "Working Tree/Index (clean)".equals(((CommitNode) graph.listCommits().getFirst()).getLabelText()), 30_000);
		toolbarMenu(frame.getShell(), "Options", "Show Working Tree Permanently");
		app.pumpUntil(() -> ((CommitNode) graph.listCommits().getFirst()).getLabelSource() == null, 30_000);
		assertEquals("", git(repo, "status", "--porcelain"));
	}

	@Test
	void changesToolbarShowsUnifiedAndIgnoresWhitespace(TestInfo test) throws Exception {
		repo(test);
		write(repo, "new.txt", "1\n2x \n3\n");
		commit(repo, "trailing space");
		LogPanel frame = open();
		selectHead(frame);
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		// the Changes view's toolbar: Unified puts the old line above the new one, Ignore Whitespace leaves the new one
		clickToolbar(frame.getShell(), "Unified");
		app.pumpUntil(() -> shownTexts(frame.getShell()).contains("1\n2x\n2x \n3\n"), 30_000);
		// the unified text fills the view between its change stripes
		StyledText unified = find(frame.getShell(), StyledText.class, t -> t.isVisible() && t.getText().equals("1\n2x\n2x \n3\n"));
		assertTrue(unified.getSize().y * 2 > unified.getParent().getSize().y, unified.getBounds() + " in " + unified.getParent().getSize());
		clickToolbar(frame.getShell(), "Ignore Whitespace");
		app.pumpUntil(() -> shownTexts(frame.getShell()).contains("1\n2x \n3\n"), 30_000);
		// back to the defaults, which the other tests of this JVM share
		clickToolbar(frame.getShell(), "Ignore Whitespace");
		clickToolbar(frame.getShell(), "Side by Side");
		app.pumpUntil(() -> shownTexts(frame.getShell()).containsAll(List.of("1\n2x\n3\n", "1\n2x \n3\n")), 30_000);
	}

	@Test
	void mergeConflictRowShowsItsSummaryAndTheConflictedFile(TestInfo test) throws Exception {
		repo(test);
		write(repo, "f.txt", "main\n");
		commit(repo, "f on main");
		GitOpsFixture.gitRaw(repo, 1, "merge", "-q", "feature");
		LogPanel frame = (LogPanel) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.toString(), new ExternalTool(TaskKind.log, repo.toString(), null))));
		RefLogPanelModel graph = frame.graphController.getGraphView();
		// the merge's working tree row above the commits of HEAD and of the merged branch
		app.pumpUntil(() -> !graph.listCommits().isEmpty() && ((CommitNode) graph.listCommits().getFirst()).getLabelSource() != null && !frame.isBusy(), 30_000);
		CommitNode row = (CommitNode) graph.listCommits().getFirst();
		// the row's text as the graph writes it
		Field host = ItemTextRenderer.class.getDeclaredField("host");
		host.setAccessible(true);
		StyledTextBuilder text = new StyledTextBuilder();
		((TextItemHost) host.get(graph.getGraphView().textRenderer)).collectText(row, false, text);
		assertTrue(text.getText().endsWith(", merging"), text.getText());
		graph.setSelectedCommits(List.of(row), true);
		app.pumpUntil(() -> frame.diffPanel.filesTable.getRows().stream().map(f -> ((FileItem) f).getPath().toRelativeString()).toList().equals(List.of("f.txt")), 30_000);
		assertEquals("AA f.txt", git(repo, "status", "--porcelain"));
	}

	@Test
	void repositoryMenuCloseRepositoryEmptiesTheViewsAndTheRemoteMenu(TestInfo test) throws Exception {
		repoTrackingRemote(test);
		write(repo, "f.txt", "main\n");
		commit(repo, "f on main");
		GitOpsFixture.gitRaw(repo, 1, "merge", "-q", "feature");
		LogPanel frame = (LogPanel) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.toString(), new ExternalTool(TaskKind.log, repo.toString(), null))));
		RefLogPanelModel graph = frame.graphController.getGraphView();
		app.pumpUntil(() -> !graph.listCommits().isEmpty() && !frame.isBusy(), 30_000);
		// the merging banner, the branches, the HEAD commit's file and its changes
		selectHead(frame);
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		ContentSink branches = ((BranchPanel) field(frame, "branchesPanel")).tree;
		app.pumpUntil(() -> shownTexts(frame.getShell()).contains("main\n") && shownTexts(frame.getShell()).stream().anyMatch(t -> t.contains("merging")) && branches.collectAllNodes().size() > 1, 30_000);
		// Repository > Close Repository on the repository selected in the Repositories view
		ActionRegistry actions = actions(frame);
		LogRepositoryTree tree = (LogRepositoryTree) field(frame, "repositoryTree");
		tree.getControl().notifyListeners(SWT.FocusIn, new Event());
		tree.selectRepositories(Set.of(app.context.getRepositoryLocator().getOrAddRepository(repo, null)));
		app.pumpUntil(() -> actions.getAction(ActionIds.remoteFetch).isEnabled(), 30_000);
		run(actions, ActionIds.repositoryClose);
		// every view empty, and the Remote menu has no repository to fetch or pull
		app.pumpUntil(() -> frame.getSelection().isEmpty() && graph.listCommits().isEmpty() && branches.collectAllNodes().size() == 1 && frame.diffPanel.filesTable.getRows().isEmpty()
			&& shownTexts(frame.getShell()).stream().noneMatch(t -> t.equals("main\n") || t.contains("merging"))
			&& !actions.getAction(ActionIds.remoteFetch).isEnabled() && !actions.getAction(ActionIds.fetch).isEnabled() && !actions.getAction(ActionIds.remoteFetchAll).isEnabled(), 30_000);
		assertTrue(Files.exists(repo.resolve(".git/MERGE_HEAD")));
		// closed, so that the emptied window does not take the repository that a later test opens
		frame.getShell().dispose();
	}

	@Test
	void changesViewFollowsTheSelectedCommit(TestInfo test) throws Exception {
		LogPanel frame = selectHeadFile(test);
		String before = git(repo, "show", "HEAD~1:new.txt") + "\n";
		String after = git(repo, "show", "HEAD:new.txt") + "\n";
		app.pumpUntil(() -> shownTexts(frame.getShell()).containsAll(List.of(before, after)), 30_000);
		// another commit, which leaves the file alone: its file listed, and the file's diff gone from the Changes view
		RefLogPanelModel graph = frame.graphController.getGraphView();
		String other = git(repo, "log", "-1", "--format=%H", "--grep=main change");
		graph.setSelectedCommits(((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null && other.equals(n.getCommitId().toHexString())).toList(), true);
		app.pumpUntil(() -> frame.diffPanel.filesTable.getRows().stream().map(f -> ((FileItem) f).getPath().toRelativeString()).toList().equals(List.of("m.txt")), 30_000);
		app.pumpUntil(() -> shownTexts(frame.getShell()).stream().noneMatch(t -> t.equals(before) || t.equals(after)), 10_000);
	}

	@Test
	void changesViewShowsAFileAfterASubmodule(TestInfo test) throws Exception {
		LogPanel frame = openOnSubmoduleAndFileChanged(test);
		// the submodule shows its two commits, the file selected after it its diff
		AbstractChangesView changes = (AbstractChangesView) field(frame, "changesPanel");
		selectFile(frame, "lib");
		app.pumpUntil(() -> ((CardPanel) changes.getContainer()).getCurrentCard() == changes.blockModel.getControl(), 30_000);
		selectFile(frame, "new.txt");
		app.pumpUntil(() -> shownTexts(frame.getShell()).containsAll(List.of("1\n2x\n3\n", "1\n2y\n3\n")), 30_000);
	}

	@Test
	void changesViewShowsTheStagedChangeOfAStagedFileOfTheWorkingTreeRow(TestInfo test) throws Exception {
		repo(test);
		write(repo, "new.txt", "1\n2y\n3\n");
		git(repo, "add", "new.txt");
		write(repo, "m.txt", "m2\n");
		LogPanel frame = openOnTheWorkingTreeRowOfTwoFiles();
		// the staged file, listed with the changed one in one list: its diff is HEAD against the index, not the index against the same working tree file
		selectFile(frame, "new.txt");
		app.pumpUntil(() -> shownTexts(frame.getShell()).containsAll(List.of("1\n2x\n3\n", "1\n2y\n3\n")), 30_000);
	}

	/** The log window on a repository whose submodule lib moved on and whose new.txt changed, with the working tree row (both listed) selected. */
	private LogPanel openOnSubmoduleAndFileChanged(TestInfo test) throws Exception {
		repo(test);
		Path lib = GitOpsFixture.repo(repo.getParent(), "lib");
		git(repo, "-c", "protocol.file.allow=always", "submodule", "add", "-q", lib.toString(), "lib");
		commit(repo, "add lib");
		write(repo.resolve("lib"), "l.txt", "l\n");
		commit(repo.resolve("lib"), "lib 2");
		write(repo, "new.txt", "1\n2y\n3\n");
		return openOnTheWorkingTreeRowOfTwoFiles();
	}

	/** The test's repository, whose main tracks main of the bare remote.git beside it, which it returns. */
	private Path repoTrackingRemote(TestInfo test) throws Exception {
		repo(test);
		Path remote = repo.resolveSibling("remote.git");
		git(repo, "init", "-q", "--bare", "-b", "main", remote.toString());
		git(repo, "remote", "add", "origin", remote.toString());
		git(repo, "push", "-q", "-u", "origin", "main");
		return remote;
	}

	/** The log window with the working tree row, which lists two files, selected. */
	private LogPanel openOnTheWorkingTreeRowOfTwoFiles() throws Exception {
		LogPanel frame = open();
		RefLogPanelModel graph = frame.graphController.getGraphView();
		// once the new window's first refreshes, which reset the Files view's selection, are over
		long settled = System.currentTimeMillis() + 4000;
		app.pumpUntil(() -> System.currentTimeMillis() > settled && ((CommitNode) graph.listCommits().getFirst()).getLabelSource() != null, 30_000);
		graph.setSelectedCommits(List.of(graph.listCommits().getFirst()), true);
		app.pumpUntil(() -> frame.diffPanel.filesTable.getRows().size() == 2, 30_000);
		return frame;
	}

	/** new.txt changed, the working tree row shown and selected, and its file selected in the focused Files view. */
	private void selectChangedFileOfTheWorkingTreeRow(LogPanel frame) throws Exception {
		RefLogPanelModel graph = frame.graphController.getGraphView();
		write(repo, "new.txt", "changed\n");
		toolbarMenu(frame.getShell(), "Options", "Show Working Tree Permanently");
		app.pumpUntil(() -> "Working Tree/Index (1 changed)".equals(((CommitNode) graph.listCommits().getFirst()).getLabelText()), 30_000);
		graph.setSelectedCommits(List.of(graph.listCommits().getFirst()), true);
		app.pumpUntil(() -> frame.diffPanel.filesTable.getRows().size() == 1, 30_000);
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		Control files = ((Set<?>) frame.diffPanel.filesTable.getControls()).stream().map(Control.class::cast).filter(Control::isVisible).findFirst().orElseThrow();
		files.notifyListeners(SWT.FocusIn, new Event());
	}

	private void selectFile(LogPanel frame, String path) {
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().stream().filter(f -> ((FileItem) f).getPath().toRelativeString().equals(path)).findFirst().orElseThrow());
	}

	@Test
	void configureToolbarKeepsAnAddedItemOnTheLogToolbar(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		Toolbar bar = find(frame.getShell(), Toolbar.class, t -> t.getParent() == frame.getShell());
		// Edit > Configure Toolbar: Cherry-Pick added and confirmed shows on the window's toolbar, and the dialog lists it again
		run(actions(frame), ActionIds.configureToolbar);
		Shell dialog = app.dialog("Configure Toolbar");
		Table available = find(dialog, Table.class, t -> true);
		TableItem pick = Arrays.stream(available.getItems()).filter(i -> entry(i).equals("Cherry-Pick")).findFirst().orElseThrow();
		available.setSelection(pick);
		available.notifyListeners(SWT.Selection, new Event());
		find(dialog, Button.class, "Add >>").notifyListeners(SWT.Selection, new Event());
		find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
		// laid out at once, inside the bar, without a resize of the window
		app.pumpUntil(() -> bar.items.stream().anyMatch(i -> i instanceof ActionItem item && item.action.getActionEvent() == ActionIds.cherryPick
				&& item.width > 0 && item.left + item.width <= bar.getClientArea().width), 10_000);
		run(actions(frame), ActionIds.configureToolbar);
		Shell again = app.dialog("Configure Toolbar");
		Table selected = find(again, Table.class, t -> t != find(again, Table.class, u -> true));
		// the default items (Pull, Sync, Push, ...) were kept with it
		assertTrue(Arrays.stream(selected.getItems()).map(i -> entry(i)).toList().containsAll(List.of("Pull...", "Sync", "Push", "Cherry-Pick")));
		find(again, Button.class, "Cancel").notifyListeners(SWT.Selection, new Event());
	}

	/** The text of the dialog's row (its virtual table fills the item when its text is read). */
	private static String entry(TableItem row) {
		row.getText();
		return String.valueOf(((TreeEntry) row.getData()).text);
	}

	private static List<String> shownTexts(Composite parent) {
		List<String> texts = new ArrayList<>();
		find(parent, StyledText.class, t -> t.isVisible() && !texts.add(t.getText()));
		return texts;
	}

	/** Clicks the toolbar button with that text (or tooltip), as a user does. */
	private void clickToolbar(Composite parent, String label) {
		Toolbar bar = find(parent, Toolbar.class, t -> t.isVisible() && item(t, label) != null);
		ToolbarItem item = item(bar, label);
		Event click = new Event();
		click.button = 1;
		click.x = item.left + item.width / 2;
		click.y = item.top + item.height / 2;
		bar.notifyListeners(SWT.MouseDown, click);
		bar.notifyListeners(SWT.MouseUp, click);
	}

	private static ToolbarItem item(Toolbar bar, String label) {
		return ((List<?>) bar.items).stream().map(ToolbarItem.class::cast).filter(i -> i.width > 0
			&& label.equals(i instanceof ActionItem a ? a.action.getText() : i.getTooltip())).findFirst().orElse(null);
	}

	/** Clicks the toolbar button that opens a menu, and the item of the menu shown. */
	private void toolbarMenu(Composite parent, String button, String label) {
		List<Menu> shown = new ArrayList<>();
		Listener onShow = event -> {
			if (event.widget instanceof Menu menu) {
				shown.add(menu);
			}
		};
		app.display.addFilter(SWT.Show, onShow);
		clickToolbar(parent, button);
		app.pumpUntil(() -> shown.stream().anyMatch(menu -> item(menu, label) != null), 10_000);
		app.display.removeFilter(SWT.Show, onShow);
		Menu menu = shown.stream().filter(m -> item(m, label) != null).findFirst().orElseThrow();
		MenuItem item = item(menu, label);
		item.setSelection(!item.getSelection());
		item.notifyListeners(SWT.Selection, new Event());
		menu.setVisible(false);
		while (app.display.readAndDispatch()) {
			// the events of the closing menu
		}
	}

	@Test
	void branchesViewRefMenuRenamesABranchAndOffersRemoteAndStashItemsOnTheirRefsOnly(TestInfo test) throws Exception {
		Path remote = repoTrackingRemote(test);
		write(repo, "new.txt", "stashed\n");
		git(repo, "stash", "-q");
		Field field = LogPanel.class.getDeclaredField("branchesPanel");
		field.setAccessible(true);
		LogPanel frame = open();
		ContentSink branches = ((BranchPanel) field.get(frame)).tree;
		// a tag offers no remote or stash item, the stash does
		List<String> tag = refMenu(branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/tags/v1"));
		assertTrue(tag.contains("Delete...") && tag.stream().noneMatch(t -> t.contains("Remote") || t.contains("Stash")), tag.toString());
		assertTrue(refMenu(branches, item -> item instanceof StashEntry).contains("Drop Stash..."));
		assertTrue(refMenu(branches, item -> item instanceof RemoteBranchEntry).containsAll(List.of("Rename Remote...", "Delete Remote...")));
		// Rename of a branch's menu renames it
		HostingAccountsWindowTest.contextMenu(app, branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/feature"), "Rename");
		Shell rename = app.dialog("Rename");
		WindowTestApp.find(rename, Text.class, t -> true).setText("renamed");
		press(rename, "Rename");
		GitOpsFixture.until(app, repo, "renamed", "branch", "--list", "renamed", "--format=%(refname:short)");
		// Add Tag of the renamed branch's menu tags its commit
		HostingAccountsWindowTest.contextMenu(app, branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/renamed"), "Add Tag");
		Shell addTag = app.dialog("Add Tag");
		WindowTestApp.find(addTag, org.eclipse.swt.widgets.Combo.class, c -> true).setText("v2");
		press(addTag, "Add Tag");
		GitOpsFixture.until(app, repo, git(repo, "rev-parse", "renamed"), "rev-parse", "v2");
		// Repository > Add Worktree of the repository selected in the Repositories view adds it
		LogRepositoryTree tree = (LogRepositoryTree) field(frame, "repositoryTree");
		tree.selectRepositories(Set.of(app.context.getRepositoryLocator().getOrAddRepository(repo, null)));
		run(actions(frame), ActionIds.worktreeAdd);
		Shell add = app.dialog("Add Worktree");
		WindowTestApp.find(add, org.eclipse.swt.widgets.Combo.class, c -> true).setText("side");
		WindowTestApp.find(add, Text.class, t -> true).setText(repo.resolveSibling("w-side").toString());
		press(add, "OK");
		Path linked = repo.resolveSibling("w-side");
		GitOpsFixture.until(app, linked, "refs/heads/side", "symbolic-ref", "HEAD");
		// it opens in a window of its own, closed so that it takes no repository that a later test opens
		RepositoryFrame[] shown = new RepositoryFrame[1];
		app.pumpUntil(() -> (shown[0] = ((java.util.Collection<?>) app.context.getFrameManager().getFrames()).stream().filter(RepositoryFrame.class::isInstance).map(RepositoryFrame.class::cast)
				.filter(f -> f != frame && f.getSelection().stream().anyMatch(r -> ((RepositoryListEntry) r).getAbsolutePath().equals(linked))).findFirst().orElse(null)) != null, 30_000);
		shown[0].getShell().dispose();
	}

	@Test
	void branchesViewRefMenuCompareWithHeadLoadsAndSelectsTheBranchBesideHead(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		ContentSink branches = ((BranchPanel) field(frame, "branchesPanel")).tree;
		// the reveal's log run sets the Reveal Commit dialog's progress text, which had raised the dialog's Stop flag
		HostingAccountsWindowTest.contextMenu(app, branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/feature"), "Compare with HEAD");
		Set<String> both = Set.of(git(repo, "rev-parse", "HEAD"), git(repo, "rev-parse", "feature"));
		app.pumpUntil(() -> Set.copyOf(selected(frame.graphController.getGraphView())).equals(both), 30_000);
	}

	@Test
	void editMenuSelectsParentAndChildAndGraphMenuRevertsACommit(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		selectHead(frame);
		String head = git(repo, "rev-parse", "HEAD");
		String parent = git(repo, "rev-parse", "HEAD~1");
		// Edit > Select Parent Commit and Select Child Commit move the graph's selection
		run(actions(frame), ActionIds.gotoParentsCommit);
		app.pumpUntil(() -> selected(graph).equals(List.of(parent)), 30_000);
		run(actions(frame), ActionIds.gotoChildrenCommit);
		app.pumpUntil(() -> selected(graph).equals(List.of(head)), 30_000);
		// Revert of the graph's commit menu commits the reverse change
		graphMenu(frame, head, "Revert");
		press(app.dialog("Revert"), "Revert  Commit");
		GitOpsFixture.until(app, repo, "Revert \"edit new\"", "log", "-1", "--format=%s");
	}

	@Test
	void squashOfTwoSelectedGraphCommitsFoldsThemIntoOne(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		selectHead(frame);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		String head = git(repo, "rev-parse", "HEAD");
		String base = git(repo, "rev-parse", "HEAD~2");
		List<String> two = git(repo, "rev-list", base + "..HEAD").lines().toList();
		// Branch > Squash... on the graph's HEAD and its parent
		graph.setSelectedCommits(((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null && two.contains(n.getCommitId().toHexString())).toList(), true);
		app.pumpUntil(() -> selected(graph).size() == 2, 30_000);
		run(actions(frame), ActionIds.squashCommits);
		press(app.dialog("Squash Commits"), "Squash Commits");
		// one commit over the base with the squashed commits' tree
		GitOpsFixture.until(app, repo, git(repo, "rev-parse", head + "^{tree}") + " " + base, "log", "-1", "--format=%T %P");
	}

	@Test
	void refMenuFastForwardsABranchAndCopiesARemotesUrlAndRepositoryMenuPrunesAWorktree(TestInfo test) throws Exception {
		repo(test);
		Path remote = repo.resolveSibling("remote.git");
		git(repo, "init", "-q", "--bare", "-b", "main", remote.toString());
		git(repo, "remote", "add", "origin", remote.toString());
		git(repo, "push", "-q", "origin", "main");
		git(repo, "branch", "behind", "HEAD~1");
		git(repo, "branch", "-q", "-u", "origin/main", "behind");
		// a linked worktree whose folder is gone
		git(repo, "worktree", "add", "-q", repo.resolveSibling("gone").toString());
		Files.move(repo.resolveSibling("gone"), repo.resolveSibling("moved"));
		LogPanel frame = open();
		ContentSink branches = ((BranchPanel) field(frame, "branchesPanel")).tree;
		// Fast-Forward of the branch's menu moves it to its tracked branch
		HostingAccountsWindowTest.contextMenu(app, branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/behind"), "Fast-Forward");
		GitOpsFixture.until(app, repo, git(repo, "rev-parse", "main"), "rev-parse", "behind");
		// Copy URL of the remote's menu, once the fast-forward's command is over
		app.pumpUntil(() -> !frame.isBusy() && !frame.commandRunner.isProcessingCommand(), 30_000);
		HostingAccountsWindowTest.contextMenu(app, branches, item -> item instanceof RemoteBranchEntry, "Copy URL");
		org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(app.display);
		app.pumpUntil(() -> remote.toString().equals(clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance())), 10_000);
		clipboard.dispose();
		// Repository > Prune Obsolete Worktrees of the repository selected in the Repositories view
		((LogRepositoryTree) field(frame, "repositoryTree")).selectRepositories(Set.of(app.context.getRepositoryLocator().getOrAddRepository(repo, null)));
		run(actions(frame), ActionIds.worktreePrune);
		press(app.dialog("Prune"), "Prune Worktrees");
		app.pumpUntil(() -> !Files.exists(repo.resolve(".git/worktrees/gone")), 30_000);
	}

	@Test
	void conflictSolverOpensAConflictedFileAndBranchMenuSkipsTheRebasesCommitAndStartsABisect(TestInfo test) throws Exception {
		repo(test);
		git(repo, "checkout", "-q", "feature");
		write(repo, "m.txt", "f\n");
		commit(repo, "m on feature");
		git(repo, "checkout", "-q", "main");
		// main's "main change" adds m.txt too: the rebase stops there
		GitOpsFixture.gitRaw(repo, 1, "rebase", "-q", "feature");
		LogPanel frame = (LogPanel) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.toString(), new ExternalTool(TaskKind.log, repo.toString(), null))));
		RefLogPanelModel graph = frame.graphController.getGraphView();
		// the working tree row, below the rebased branch's commits
		CommitNode[] row = new CommitNode[1];
		app.pumpUntil(() -> (row[0] = ((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getLabelSource() != null).findFirst().orElse(null)) != null && !frame.isBusy(), 30_000);
		graph.setSelectedCommits(List.of(row[0]), true);
		app.pumpUntil(() -> frame.diffPanel.filesTable.getRows().size() == 1, 30_000);
		// Open > Conflict Solver on the conflicted file
		selectFile(frame, "m.txt");
		run(actions(frame), ActionIds.conflictSolver);
		app.dialog("[m.txt] - Conflict Solver").dispose();
		// Branch > Rebase Skip drops main's commit and the rebase goes on to its end
		run(actions(frame), ActionIds.rebaseSkip);
		press(app.dialog("Rebase"), "Skip Commit");
		GitOpsFixture.until(app, repo, "edit new\nrename\nside work\nm on feature", "log", "-4", "--format=%s", "main");
		// Branch > Bisect > Start with a bad HEAD
		run(actions(frame), ActionIds.bisectStart);
		press(app.dialog("Start Bisect"), "Start Bisect with Bad HEAD");
		app.pumpUntil(() -> Files.exists(repo.resolve(".git/refs/bisect/bad")), 30_000);
		assertEquals(git(repo, "rev-parse", "HEAD"), git(repo, "rev-parse", "refs/bisect/bad"));
	}

	@Test
	void remoteMenuSubmoduleResetsTheSelectedSubmoduleAndRepositoryMenuAddsASubgroup(TestInfo test) throws Exception {
		LogPanel frame = openOnSubmoduleAndFileChanged(test);
		String recorded = git(repo, "rev-parse", "HEAD:lib");
		selectFile(frame, "lib");
		((Set<?>) frame.diffPanel.filesTable.getControls()).stream().map(Control.class::cast).filter(Control::isVisible).findFirst().orElseThrow().notifyListeners(SWT.FocusIn, new Event());
		// Remote > Submodule > Reset checks out the commit that the repository records
		run(actions(frame), ActionIds.submoduleReset);
		press(app.dialog("Reset Submodule"), "Reset");
		GitOpsFixture.until(app, repo.resolve("lib"), recorded, "rev-parse", "HEAD");
		// Repository > Add Group on a group selected in the Repositories view adds a group into it
		RepositoryLocator locator = app.context.getRepositoryLocator();
		ExpandableNode team = locator.addGroup("team", null);
		((LogRepositoryTree) field(frame, "repositoryTree")).selectRepositories(Set.of(team));
		run(actions(frame), ActionIds.repositoryAddGroup);
		Shell add = app.dialog("Add Group");
		WindowTestApp.find(add, Text.class, t -> true).setText("crew");
		press(add, "Add");
		app.pumpUntil(() -> ((Set<?>) locator.getSubgroups(team)).stream().anyMatch(g -> ((ExpandableNode) g).getName().equals("crew")), 10_000);
		locator.removeAll(Set.of(), Set.of(team));
	}

	/** The texts of the Branches view's context menu on the ref. */
	private List<String> refMenu(ContentSink branches, java.util.function.Predicate<Object> ref) {
		app.pumpUntil(() -> branches.selectMatching(node -> true, ref), 30_000);
		branches.getControl().setFocus();
		branches.getControl().notifyListeners(SWT.FocusIn, new Event());
		while (app.display.readAndDispatch()) {
			// the selection of the focused view
		}
		List<Menu> shown = new ArrayList<>();
		Listener onShow = event -> {
			// a scroll bar shows too
			if (event.widget instanceof Menu menu) {
				shown.add(menu);
			}
		};
		app.display.addFilter(SWT.Show, onShow);
		branches.getControl().notifyListeners(SWT.MenuDetect, new Event());
		app.pumpUntil(() -> !shown.isEmpty(), 10_000);
		app.display.removeFilter(SWT.Show, onShow);
		List<String> texts = Arrays.stream(shown.getFirst().getItems()).map(item -> item.getText().replace("&", "").split("\t")[0]).toList();
		shown.getFirst().setVisible(false);
		return texts;
	}

	@Test
	void remoteMenuPullsAndPushes(TestInfo test) throws Exception {
		Path remote = repoTrackingRemote(test);
		git(repo, "config", "pull.rebase", "false");
		git(repo.getParent(), "clone", "-q", remote.toString(), "other");
		write(repo.resolveSibling("other"), "o.txt", "o\n");
		commit(repo.resolveSibling("other"), "other");
		git(repo.resolveSibling("other"), "push", "-q");
		LogPanel frame = open();
		// Pull of the Remote menu brings the other clone's commit
		run(actions(frame), ActionIds.fetch);
		press(app.dialog("Pull"), "Pull");
		GitOpsFixture.until(app, repo, git(remote, "rev-parse", "main"), "rev-parse", "main");
		// Push sends a new local commit
		write(repo, "p.txt", "p\n");
		commit(repo, "pushed");
		app.pumpUntil(() -> !frame.isBusy(), 30_000);
		run(actions(frame), ActionIds.push);
		press(app.dialog("Push"), "Push");
		GitOpsFixture.until(app, remote, "pushed", "log", "-1", "--format=%s", "main");
		// and the window's progress bar is hidden again once it is done, as the working tree window's
		app.pumpUntil(() -> find(frame.getShell(), org.eclipse.swt.widgets.ProgressBar.class, Control::isVisible) == null, 10_000);
		// Fetch More offers the branch that only the remote has, and fetches the chosen one
		git(repo.resolveSibling("other"), "push", "-q", "origin", "HEAD:extra");
		run(actions(frame), ActionIds.remoteFetchMore);
		Shell more = app.dialog("Fetch More");
		Button additional = WindowTestApp.find(more, Button.class, b -> b.getText().replace("&", "").startsWith("Fetch additional branches"));
		WindowTestApp.find(more, Button.class, b -> b.getText().replace("&", "").startsWith("Fetch all commits")).setSelection(false);
		additional.setSelection(true);
		additional.notifyListeners(SWT.Selection, new Event());
		Table branches = WindowTestApp.find(more, Table.class, t -> t.getItemCount() == 1);
		branches.setSelection(0);
		branches.notifyListeners(SWT.Selection, new Event());
		press(more, "Fetch");
		GitOpsFixture.until(app, repo, git(remote, "rev-parse", "extra"), "rev-parse", "origin/extra");
	}

	@Test
	void branchesViewRefMenuPushesCopiesAndFinishesItsOwnRef(TestInfo test) throws Exception {
		Path remote = repoTrackingRemote(test);
		git(repo, "config", "gitflow.prefix.feature", "feat/");
		git(repo, "branch", "feat/x", "feature");
		LogPanel frame = open();
		ContentSink branches = ((BranchPanel) field(frame, "branchesPanel")).tree;
		// the ref menu's items act on its ref, not on HEAD: Finish Feature... of a feature branch, Push and Copy ID of a branch
		assertTrue(refMenu(branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/feat/x")).contains("Finish Feature..."));
		HostingAccountsWindowTest.contextMenu(app, branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/feature"), "Push");
		press(app.dialog("Push"), "Push");
		GitOpsFixture.until(app, remote, git(repo, "rev-parse", "feature"), "rev-parse", "feature");
		// Pull... of the branch fetches its remote, HEAD's branch stays
		String more = git(remote, "commit-tree", "-p", "feature", "-m", "more", "feature^{tree}"), main = git(repo, "rev-parse", "main");
		git(remote, "update-ref", "refs/heads/feature", more);
		app.pumpUntil(() -> !frame.commandRunner.isProcessingCommand(), 30_000);
		HostingAccountsWindowTest.contextMenu(app, branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/feature"), "Pull...");
		GitOpsFixture.until(app, repo, more, "rev-parse", "origin/feature");
		assertEquals(main, git(repo, "rev-parse", "main"));
		// Copy ID copies the ref's name
		app.pumpUntil(() -> !frame.commandRunner.isProcessingCommand(), 30_000);
		HostingAccountsWindowTest.contextMenu(app, branches, item -> item instanceof BranchNode node && node.getState().getFullName().equals("refs/heads/feat/x"), "Copy ID");
		org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(app.display);
		app.pumpUntil(() -> "feat/x".equals(clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance())), 10_000);
		clipboard.dispose();
	}

	@Test
	void localMenuCommitsTheStagedChanges(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		// Use Message for Commit on the HEAD commit gives the Commit dialog its message
		selectHead(frame);
		run(actions(frame), ActionIds.fixup);
		write(repo, "new.txt", "staged\n");
		git(repo, "add", "new.txt");
		run(actions(frame), ActionIds.commit);
		Shell dialog = app.dialog("Commit");
		StyledText message = WindowTestApp.find(dialog, StyledText.class, StyledText::getEditable);
		app.pumpUntil(() -> message.getText().equals("edit new"), 10_000);
		message.setText("from the Local menu");
		press(dialog, "Commit");
		GitOpsFixture.until(app, repo, "from the Local menu", "log", "-1", "--format=%s");
		// git commit moves HEAD before it writes the index
		GitOpsFixture.until(app, repo, "", "status", "--porcelain");
	}

	@Test
	void localMenuCommitsTheUnstagedChanges(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		write(repo, "new.txt", "unstaged\n");
		write(repo, "n.txt", "untracked\n");
		// the Commit dialog offers the unstaged file, where "There is nothing to commit" was; the untracked file starts unticked, as
		// Preferences' "Suggest to: Add untracked files" is off (it was ticked all the same), and stays untracked
		run(actions(frame), ActionIds.commit);
		Shell dialog = app.dialog("Commit");
		WindowTestApp.find(dialog, StyledText.class, StyledText::getEditable).setText("unstaged from the Local menu");
		press(dialog, "Commit");
		GitOpsFixture.until(app, repo, "unstaged from the Local menu\n\nnew.txt", "log", "-1", "--format=%s", "--name-only");
		// git commit moves HEAD before it writes the index
		GitOpsFixture.until(app, repo, "?? n.txt", "status", "--porcelain");
		// with the option on, the untracked file starts ticked and is added before the commit
		app.model.getSettings().getActionSettings().getCommitOptions().setUntracked(true);
		try {
			run(actions(frame), ActionIds.commit);
			Shell untracked = app.dialog("Commit");
			WindowTestApp.find(untracked, StyledText.class, StyledText::getEditable).setText("untracked from the Local menu");
			press(untracked, "Commit");
			GitOpsFixture.until(app, repo, "untracked from the Local menu\n\nn.txt", "log", "-1", "--format=%s", "--name-only");
		} finally {
			app.model.getSettings().getActionSettings().getCommitOptions().setUntracked(false);
		}
	}

	@Test
	void localMenuCommitAndPushWaitsForAMessageAndPushesTheCommit(TestInfo test) throws Exception {
		Path remote = repoTrackingRemote(test);
		LogPanel frame = open();
		write(repo, "new.txt", "pushed\n");
		run(actions(frame), ActionIds.commit);
		Shell dialog = app.dialog("Commit");
		Button commit = WindowTestApp.find(dialog, Button.class, b -> b.getText().replace("&", "").equals("Commit"));
		Button push = WindowTestApp.find(dialog, Button.class, b -> b.getText().replace("&", "").equals("Commit  Push"));
		// like Commit, Commit & Push is disabled while the message is empty, where it was enabled and did nothing
		app.pumpUntil(() -> !commit.isEnabled(), 10_000);
		assertFalse(push.isEnabled());
		WindowTestApp.find(dialog, StyledText.class, StyledText::getEditable).setText("committed and pushed");
		press(dialog, "Commit  Push");
		GitOpsFixture.until(app, remote, "committed and pushed", "log", "-1", "--format=%s", "main");
	}

	@Test
	void localMenuStagesAFileOfTheWorkingTreeRow(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		// the working tree row selected, its file selected in the focused Files view: Stage adds it to the index
		selectChangedFileOfTheWorkingTreeRow(frame);
		run(actions(frame), ActionIds.stage);
		GitOpsFixture.until(app, repo, "M  new.txt", "status", "--porcelain");
		// with the graph focused on the working tree row, Stage adds the row's changes, a new file in a new directory too
		write(repo, "m.txt", "m2\n");
		Files.createDirectories(repo.resolve("u"));
		write(repo, "u/u.txt", "u\n");
		app.pumpUntil(() -> {
			graph.setSelectedCommits(List.of(graph.listCommits().getFirst()), true);
			graph.getGraphViewComponent().getTableControl().notifyListeners(SWT.FocusIn, new Event());
			return !frame.isBusy() && ((CommitNode) graph.listCommits().getFirst()).getLabelText().contains("changed");
		}, 30_000);
		run(actions(frame), ActionIds.stage);
		GitOpsFixture.until(app, repo, "M  m.txt\nM  new.txt\nA  u/u.txt", "status", "--porcelain");
		toolbarMenu(frame.getShell(), "Options", "Show Working Tree Permanently");
	}

	@Test
	void localMenuCommitsAResolvedMergeWithBothParents(TestInfo test) throws Exception {
		repo(test);
		write(repo, "f.txt", "main\n");
		commit(repo, "f on main");
		GitOpsFixture.gitRaw(repo, 1, "merge", "-q", "feature");
		write(repo, "f.txt", "resolved\n");
		git(repo, "add", "f.txt");
		LogPanel frame = (LogPanel) newFrame(() -> app.offUi(() -> app.context.getRepositoryOpener().handleUrl(repo.toString(), new ExternalTool(TaskKind.log, repo.toString(), null))));
		app.pumpUntil(() -> !frame.graphController.getGraphView().listCommits().isEmpty() && !frame.isBusy(), 30_000);
		// the merging state's notice, the message, then only the staged changes: git allows no partial commit in a merge
		run(actions(frame), ActionIds.commit);
		press(shellWith("OK"), "OK");
		WindowTestApp.find(app.dialog("Commit"), StyledText.class, StyledText::getEditable).setText("merged");
		press(app.dialog("Commit"), "Commit");
		press(shellWith("Commit Staged Changes"), "Commit Staged Changes");
		GitOpsFixture.until(app, repo, git(repo, "rev-parse", "feature"), "rev-parse", "HEAD^2");
		assertEquals("merged", git(repo, "log", "-1", "--format=%s"));
	}

	/** The shown Commit dialog that holds a button with this text. */
	private Shell shellWith(String label) {
		Shell[] found = new Shell[1];
		app.pumpUntil(() -> (found[0] = Arrays.stream(app.display.getShells()).filter(s -> s.isVisible() && s.getText().startsWith("Commit")
			&& WindowTestApp.find(s, Button.class, b -> b.getText().replace("&", "").equals(label)) != null).findFirst().orElse(null)) != null, 30_000);
		return found[0];
	}

	@Test
	void logMenuRefreshShowsACommitAndAChangeMadeOutside(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		// once the new window's first refreshes are over (a log built before a change of the Branches view shows what it had read)
		long settled = System.currentTimeMillis() + 4000;
		app.pumpUntil(() -> System.currentTimeMillis() > settled && !frame.isBusy(), 10_000);
		// the feature branch checked in the Branches view and a commit selected stay so through each refresh
		checkFeature(frame);
		String feature = git(repo, "rev-parse", "feature");
		graph.setSelectedCommits(((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null && feature.equals(n.getCommitId().toHexString())).toList(), true);
		// a branch made outside with a commit of its own is drawn at the first refresh, as the Branches view turns it on
		git(repo, "branch", "side2", git(repo, "commit-tree", "-p", "HEAD", "-m", "side2", "HEAD^{tree}"));
		run(actions(frame), ActionIds.refresh);
		Set<String> withSide2 = git(repo, "log", "--format=%H", "HEAD", "feature", "side2").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(graph).equals(withSide2), 30_000);
		for (String outside : List.of("outside", "outside again")) {
			write(repo, "m.txt", outside + "\n");
			commit(repo, outside);
			write(repo, "new.txt", outside + "\n");
			run(actions(frame), ActionIds.refresh);
			Set<String> shown = git(repo, "log", "--format=%H", "HEAD", "feature", "side2").lines().collect(Collectors.toSet());
			// side2's commit, as new as the one made here, may be drawn above the Index row
			app.pumpUntil(() -> ids(graph).equals(shown) && graph.listCommits().stream().anyMatch(n -> "Index (1 changed)".equals(((CommitNode) n).getLabelText())), 30_000);
			assertEquals(List.of(feature), selected(graph));
		}
	}

	@Test
	void editMenuOpensPreferences(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		HostingAccountsWindowTest.plainPasswordStore(app);
		selectHead(frame);
		RefLogPanelModel graph = frame.graphController.getGraphView();
		CommitGraph shown = graph.getGraphSelection();
		run(actions(frame), ActionIds.preferences);
		// OK with no change lays the graph out again, with the selected commit still selected
		press(HostingAccountsWindowTest.shell(app, "Preferences"), "OK");
		app.pumpUntil(() -> graph.getGraphSelection() != shown && !frame.isBusy(), 30_000);
		assertEquals(List.of(git(repo, "rev-parse", "HEAD")), selected(graph));
	}

	@Test
	void repositoryMenuExitEndsTheProgram(TestInfo test) throws Exception {
		repo(test);
		// Exit ends the JVM, so the log window runs in a JVM of its own (main below), with the program's event loop, which
		// runs the exit once Exit has closed the display
		Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
			System.getProperty("java.class.path"), LogWindowJobsTest.class.getName(), repo.toString()).inheritIO().start();
		boolean ended = child.waitFor(120, TimeUnit.SECONDS);
		child.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, child.exitValue());
	}

	public static void main(String[] args) throws Exception {
		LogWindowJobsTest exit = new LogWindowJobsTest();
		exit.repo = Path.of(args[0]);
		exit.app = WindowTestApp.get();
		exit.run(actions(exit.open()), ActionIds.exit);
		DisplayManager.runEventLoop();
		System.exit(3);
	}

	@Test
	void repositoriesViewOpensAListedRepository(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		// the working tree shown permanently keeps both repositories' working tree models loaded
		toolbarMenu(frame.getShell(), "Options", "Show Working Tree Permanently");
		Path listed = GitOpsFixture.repo(repo.getParent(), "listed");
		RepositoryListEntry known = app.context.getRepositoryLocator().getOrAddRepository(listed, null);
		Field field = LogPanel.class.getDeclaredField("repositoryTree");
		field.setAccessible(true);
		LogRepositoryTree tree = (LogRepositoryTree) field.get(frame);
		// clicked in the Repositories view (focused, then selected), where it is listed but not open: Open shows its log
		tree.getControl().notifyListeners(SWT.FocusIn, new Event());
		app.pumpUntil(() -> {
			try {
				tree.selectRepositories(Set.of(known));
				return true;
			}
			catch (BugException notListedYet) {
				return false;
			}
		}, 30_000);
		// a window running a command leaves the repository to a new window
		app.pumpUntil(frame::isCloseable, 30_000);
		run(actions(frame), ActionIds.repositoryOpen);
		Set<String> head = Set.of(git(listed, "rev-parse", "HEAD"));
		app.pumpUntil(() -> frame.getSelection().contains(known) && ids(frame.graphController.getGraphView()).equals(head), 30_000);
		// with the first repository still open, the shown one's commands run: Local > Commit commits its staged file
		write(listed, "n.txt", "n\n");
		git(listed, "add", "n.txt");
		run(actions(frame), ActionIds.refresh);
		app.pumpUntil(() -> "Working Tree/Index (1 staged)".equals(((CommitNode) frame.graphController.getGraphView().listCommits().getFirst()).getLabelText()) && !frame.isBusy(), 30_000);
		run(actions(frame), ActionIds.commit);
		Shell dialog = app.dialog("Commit");
		WindowTestApp.find(dialog, StyledText.class, StyledText::getEditable).setText("in listed");
		press(dialog, "Commit");
		GitOpsFixture.until(app, listed, "in listed", "log", "-1", "--format=%s");
		// selected in the Repositories view, the first repository, still open, shows its log again
		tree.selectRepositories(Set.of(app.context.getRepositoryLocator().getOrAddRepository(repo, null)));
		Set<String> firstLog = git(repo, "log", "--format=%H").lines().collect(Collectors.toSet());
		app.pumpUntil(() -> ids(frame.graphController.getGraphView()).equals(firstLog), 30_000);
		toolbarMenu(frame.getShell(), "Options", "Show Working Tree Permanently");
	}

	@Test
	void repositoriesViewMenuAndLocalMenuFileItemsRunOnTheirSelection(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		LogRepositoryTree tree = (LogRepositoryTree) field(frame, "repositoryTree");
		RepositoryListEntry shown = app.context.getRepositoryLocator().getOrAddRepository(repo, null);
		Path gone = GitOpsFixture.repo(repo.getParent(), "gone");
		RepositoryListEntry obsolete = app.context.getRepositoryLocator().getOrAddRepository(gone, null);
		try (var walk = Files.walk(gone)) {
			walk.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		// right-clicked in the Repositories view, the row's menu marks it as favorite; its F2 renames it
		app.pumpUntil(() -> tree.getRepositories().contains(shown), 30_000);
		tree.selectRepositories(Set.of(shown));
		contextMenu(tree.getControl(), 5, 5, "Mark as Favorite");
		app.pumpUntil(shown::isFavorite, 10_000);
		Event f2 = new Event();
		f2.keyCode = SWT.F2;
		tree.getControl().notifyListeners(SWT.KeyDown, f2);
		Shell rename = app.dialog("Rename");
		WindowTestApp.find(rename, Text.class, t -> true).setText("renamed");
		press(rename, "Rename");
		app.pumpUntil(() -> "renamed".equals(shown.getName()), 10_000);
		// Select Obsolete (Edit > Find Command finds the hamburger menu item) selects the listed repository whose directory is gone
		run(actions(frame), ActionIds.repositorySelectObsolete);
		app.pumpUntil(() -> ((Set<?>) tree.getSelectedNodes()).stream().anyMatch(node -> ((RepoNode) node).getRepository() == obsolete), 10_000);
		app.context.getRepositoryLocator().removeRepository(obsolete);
		// the working tree row's file in the focused Files view: Local > Move or Rename moves it
		selectChangedFileOfTheWorkingTreeRow(frame);
		run(actions(frame), ActionIds.rename);
		Shell move = app.dialog("Move or Rename");
		WindowTestApp.find(move, Text.class, t -> true).setText("moved.txt");
		press(move, "Rename");
		GitOpsFixture.until(app, repo, "RM new.txt -> moved.txt", "status", "--porcelain");
		toolbarMenu(frame.getShell(), "Options", "Show Working Tree Permanently");
	}

	@Test
	void menuBarsNameEachMenuOnce(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		assertEquals(List.of("Repository", "Edit", "Log", "Remote", "Local", "Branch", "Open", "Tools", "Review", "Window"), titles(frame.getShell()));
		// the Standard window of the Window menu: its Edit and View menus
		DialogFrame standard = newFrame(() -> run(actions(frame), ActionIds.newStandardWindow));
		assertEquals(List.of("Repository", "Edit", "View", "Remote", "Local", "Branch", "Open", "Tools", "Window", "Help"), titles(standard.getShell()));
	}

	@Test
	void toolsMenuOffersTheToolsThatApplyToTheSelectedFile(TestInfo test) throws Exception {
		repo(test);
		write(repo, "new.txt", "1\n2y\n3\n");
		LogPanel frame = open();
		RefLogPanelModel graph = frame.graphController.getGraphView();
		long settled = System.currentTimeMillis() + 4000;
		app.pumpUntil(() -> System.currentTimeMillis() > settled && ((CommitNode) graph.listCommits().getFirst()).getLabelSource() != null, 30_000);
		// the working tree row and its changed file, selected in the focused Files view
		graph.setSelectedCommits(List.of(graph.listCommits().getFirst()), true);
		app.pumpUntil(() -> frame.diffPanel.filesTable.getRows().size() == 1, 30_000);
		Control files = ((Set<?>) frame.diffPanel.filesTable.getControls()).stream().map(Control.class::cast).filter(Control::isVisible).findFirst().orElseThrow();
		files.setFocus();
		files.notifyListeners(SWT.FocusIn, new Event());
		selectFile(frame, "new.txt");
		// the Tools menu offers the configured tools for the file and its repository
		Menu tools = Arrays.stream(frame.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("Tools")).findFirst().orElseThrow().getMenu();
		app.pumpUntil(() -> Arrays.stream(tools.getItems()).map(i -> i.getText().replace("&", "").strip()).toList().equals(List.of("Open File", "Reveal in File Manager")), 10_000);
	}

	@Test
	void repositoryMenuAddWorktreeAndCloseRepositoryRunOnTheRepositoryOpenedAtStart(TestInfo test) throws Exception {
		repo(test);
		// started as --open REPO starts, with the log window as the main window
		app.model.getSettings().getProjectSettings().setWindowType(ViewMode.log);
		LogPanel frame;
		try {
			frame = assertInstanceOf(LogPanel.class, app.open(repo));
		} finally {
			app.model.getSettings().getProjectSettings().setWindowType(ViewMode.wt);
		}
		// no click on its row in the Repositories view first
		ActionRegistry actions = actions(frame);
		app.pumpUntil(() -> actions.getAction(ActionIds.worktreeAdd).isEnabled(), 30_000);
		run(actions, ActionIds.repositoryClose);
		app.pumpUntil(() -> frame.getSelection().isEmpty(), 30_000);
		frame.getShell().dispose();
	}

	@Test
	void repositoryMenuAddOrCreateAndLogMenuRefreshKeepTheSelectedRepositoryShown(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		ActionRegistry actions = actions(frame);
		LogRepositoryTree tree = (LogRepositoryTree) field(frame, "repositoryTree");
		RepositoryListEntry shown = app.context.getRepositoryLocator().getOrAddRepository(repo, null);
		// started as --log REPO starts (and Window > Show Log Window opens): its row is selected without a click on it
		app.pumpUntil(() -> actions.getAction(ActionIds.worktreeAdd).isEnabled(), 30_000);
		assertEquals(Set.of(shown), ((Set<?>) tree.getSelectedNodes()).stream().map(node -> ((RepoNode) node).getRepository()).collect(Collectors.toSet()));
		// Repository > Add or Create... of an existing repository adds it without showing it: the selected row stays the shown one
		Path other = GitOpsFixture.repo(repo.getParent(), "other");
		run(actions, ActionIds.repositoryAdd);
		Shell add = app.dialog("Add or Create Repository");
		WindowTestApp.find(add, Combo.class, Combo::isVisible).setText(other.toString());
		press(add, "OK");
		app.pumpUntil(() -> frame.getSelection().size() == 2 && actions.getAction(ActionIds.worktreeAdd).isEnabled(), 30_000);
		// Log > Refresh reloads both repositories; the graph and the title stay with the shown one
		write(repo, "o.txt", "o\n");
		commit(repo, "outside");
		run(actions, ActionIds.refresh);
		Set<String> log = git(repo, "log", "--format=%H").lines().collect(Collectors.toSet());
		long settled = System.currentTimeMillis() + 4000;
		app.pumpUntil(() -> System.currentTimeMillis() > settled && ids(frame.graphController.getGraphView()).equals(log) && !frame.isBusy(), 30_000);
		assertEquals(log, ids(frame.graphController.getGraphView()));
		assertTrue(frame.getShell().getText().startsWith("w - "), frame.getShell().getText());
		// the other repository's row selected, shown, and closed: the first one is shown and its row selected
		tree.selectRepositories(Set.of(app.context.getRepositoryLocator().getOrAddRepository(other, null)));
		app.pumpUntil(() -> frame.getShell().getText().startsWith("other - ") && !frame.isBusy(), 30_000);
		run(actions, ActionIds.repositoryClose);
		app.pumpUntil(() -> frame.getSelection().equals(Set.of(shown)) && ids(frame.graphController.getGraphView()).equals(log) && actions.getAction(ActionIds.worktreeAdd).isEnabled(), 30_000);
		assertEquals(Set.of(shown), ((Set<?>) tree.getSelectedNodes()).stream().map(node -> ((RepoNode) node).getRepository()).collect(Collectors.toSet()));
	}

	@Test
	void localMenuRollbackToRunsOnTheHeadCommitAsOnAnOlderOne(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		selectHead(frame);
		// HEAD's row focused, as a click on it leaves it: its commit is the target, as an older commit's is
		Control graph = frame.graphController.getGraphView().getGraphViewComponent().getTableControl();
		graph.setFocus();
		graph.notifyListeners(SWT.FocusIn, new Event());
		Set<Shell> before = Set.of(app.display.getShells());
		run(actions(frame), ActionIds.rollbackTo);
		app.pumpUntil(() -> dialog(before, Button.class, "Cancel") != null, 30_000);
		dialog(before, Button.class, "Cancel").notifyListeners(SWT.Selection, new Event());
	}

	private static List<String> titles(Shell shell) {
		return Arrays.stream(shell.getMenuBar().getItems()).map(item -> item.getText().replace("&", "")).toList();
	}

	private void press(Shell dialog, String label) {
		Button button = WindowTestApp.find(dialog, Button.class, b -> b.getText().replace("&", "").equals(label));
		app.pumpUntil(button::isEnabled, 10_000);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Right-clicks the commit's row in the graph, as a user does, and clicks the item of its menu. */
	private void graphMenu(LogPanel frame, String commit, String label) {
		GraphView table = frame.graphController.getGraphView().getGraphViewComponent();
		List<?> rows = frame.graphController.getGraphView().listCommits();
		CommitNode node = (CommitNode) rows.stream().filter(n -> ((CommitNode) n).getCommitId() != null && commit.equals(((CommitNode) n).getCommitId().toHexString())).findFirst().orElseThrow();
		// scrolled to the row first
		frame.graphController.getGraphView().setSelectedCommits(List.of(node), true);
		app.pumpUntil(() -> !frame.isBusy(), 30_000);
		int row = rows.indexOf(node);
		contextMenu(table.getTableControl(), table.getTableControl().getSize().x / 2, (row - table.getTopRow()) * table.getRowHeight() + table.getRowHeight() / 2, label);
	}

	private static ActionRegistry actions(LogPanel frame) throws ReflectiveOperationException {
		Field field = LogPanel.class.getDeclaredField("actions");
		field.setAccessible(true);
		return ((LogActions) field.get(frame)).getActionMap();
	}

	private Object run(ActionRegistry actions, ActionEvent id) {
		Action action = actions.getAction(id);
		app.pumpUntil(action::isEnabled, 30_000);
		action.run();
		return null;
	}

	/** Runs Find Object, types the text and confirms the first match with Return. */
	private void find(ActionRegistry actions, String text) {
		Set<Shell> before = Set.of(app.display.getShells());
		actions.getAction(ActionIds.findObject).run();
		app.pumpUntil(() -> dialog(before, Text.class, null) != null, 30_000);
		Text field = dialog(before, Text.class, null);
		// the dialog opens at its placement's default width (400), which the search box fills
		assertTrue(field.getSize().x > 300, field.getShell().getSize().toString());
		// the matches of the text the dialog remembered come first, then those of the text replace them
		for (String t : List.of(field.getText(), text)) {
			field.setText(t);
			long searched = System.currentTimeMillis() + 1000;
			app.pumpUntil(() -> System.currentTimeMillis() > searched, 5_000);
		}
		app.pumpUntil(() -> {
			if (!field.isDisposed()) {
				Event enter = new Event();
				enter.detail = SWT.TRAVERSE_RETURN;
				field.notifyListeners(SWT.Traverse, enter);
			}
			return field.isDisposed();
		}, 30_000);
	}

	/** The control of this type (with this text, if given) in a dialog shown since before, or null. */
	private <T extends Control> T dialog(Set<Shell> before, Class<T> type, String text) {
		for (Shell shell : app.display.getShells()) {
			if (shell.isVisible() && !before.contains(shell)) {
				T found = find(shell, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> order(RefLogPanelModel graph) {
		return ((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null).map(n -> n.getCommitId().toHexString()).toList();
	}

	private static List<String> selected(RefLogPanelModel graph) {
		return ((List<?>) graph.listSelectedCommits()).stream().map(CommitNode.class::cast).map(n -> n.getCommitId().toHexString()).toList();
	}

	/** The HEAD commit selected in the graph, and its one file in the Files view. */
	private LogPanel selectHeadFile(TestInfo test) throws Exception {
		LogPanel frame = open(test);
		selectHead(frame);
		frame.diffPanel.filesTable.selectItem((FileItem) frame.diffPanel.filesTable.getRows().getFirst());
		return frame;
	}

	private void selectHead(LogPanel frame) throws Exception {
		selectHead(frame, 1);
	}

	private void selectHead(LogPanel frame, int files) throws Exception {
		RefLogPanelModel graph = frame.graphController.getGraphView();
		String head = git(repo, "rev-parse", "HEAD");
		// the new window's first refreshes reset the graph's selection: select once they are over
		long settled = System.currentTimeMillis() + 4000;
		app.pumpUntil(() -> System.currentTimeMillis() > settled, 10_000);
		app.pumpUntil(() -> {
			if (!selected(graph).equals(List.of(head))) {
				graph.setSelectedCommits(((List<?>) graph.listCommits()).stream().map(CommitNode.class::cast).filter(n -> n.getCommitId() != null && head.equals(n.getCommitId().toHexString())).toList(), true);
			}
			return selected(graph).equals(List.of(head)) && frame.diffPanel.filesTable.getRows().size() == files;
		}, 30_000);
	}

	private DialogFrame newFrame(java.util.concurrent.Callable<?> open) throws Exception {
		int before = app.context.getFrameManager().getFrames().size();
		open.call();
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().size() > before, 30_000);
		return (DialogFrame) app.context.getFrameManager().getFrames().stream().skip(before).findFirst().orElseThrow();
	}

	private static Set<String> ids(RefLogPanelModel graph) {
		return Set.copyOf(order(graph));
	}

	/** Opens the Files view's context menu on its selection, as a right click does, and clicks the item. */
	private Object contextMenu(LogPanel frame, String label) {
		return contextMenu(((java.util.Set<?>) frame.diffPanel.filesTable.getControls()).stream().map(Control.class::cast).filter(Control::isVisible).findFirst().orElseThrow(), 5, 5, label);
	}

	/** Right-clicks the control at x, y and clicks the item of the menu shown. */
	private Object contextMenu(Control table, int x, int y, String label) {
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
		detect.x = table.toDisplay(x, y).x;
		detect.y = table.toDisplay(x, y).y;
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

	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		return find(parent, type, c -> text == null || c instanceof Button button && text.equals(button.getText().replace("&", "")));
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Composite composite ? find(composite, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The value of the view's field. */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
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
