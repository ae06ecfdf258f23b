package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

/**
 * The main window behind the licence check, opened on a repository as the start with --open opens
 * it: its files view lists what git's status lists.
 */
class MainWindowTest {
	// the windows go on reading their repositories after the test
	@TempDir(cleanup = CleanupMode.NEVER)
	Path dir;

	@Test
	void filesViewShowsGitStatusOfWorkingTree() throws Exception {
		Path repo = dir.resolve("repo");
		GitOpsFixture.git(dir, "init", "-q", "-b", "main", repo.toString());
		Files.writeString(repo.resolve("a.txt"), "a\n");
		Files.writeString(repo.resolve("b.txt"), "b\n");
		GitOpsFixture.git(repo, "add", ".");
		GitOpsFixture.git(repo, "commit", "-q", "-m", "init");
		GitOpsFixture.git(repo, "branch", "feature");
		Files.writeString(repo.resolve("a.txt"), "a\nchanged\n");
		Files.writeString(repo.resolve("u.txt"), "untracked\n");

		WindowTestApp app = WindowTestApp.get();
		WorkTreeFrame frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		Map<String, String> shown = new TreeMap<>();
		app.pumpUntil(() -> {
			shown.clear();
			for (Object item : frame.treeController.treeModel.getItems()) {
				DetailedEntry entry = (DetailedEntry) item;
				shown.put(((NodeInfo) item).getPath().toString(), entry.getKeyRef() + "/" + entry.getNameRef());
			}
			return shown.size() >= 2;
		}, 30_000);
		assertEquals("{/a.txt=Unchanged/Modified, /u.txt=null/Untracked}", shown.toString());
		assertEquals(" M a.txt\n?? u.txt", GitOpsFixture.git(repo, "status", "--porcelain"));
	}

	@Test
	void editGitConfigOfTheRepositoryOpensItsConfigInTheEditorAndSavesWhatIsTypedOnItsLastLine() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "config");
		GitOpsFixture.git(repo, "config", "probe.key", "shown");
		WindowTestApp app = WindowTestApp.get();
		WorkTreeFrame frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		Action edit = frame.actionBindings.getMainRegistry().getAction(ActionIds.repositoryEditConfig);
		app.pumpUntil(edit::isEnabled, 30_000);
		edit.run();
		// Repository > Edit Git Config > Repository: the editor shows the .git directory's config
		Shell editor = app.dialog("config - [");
		StyledText[] text = new StyledText[1];
		app.pumpUntil(() -> (text[0] = WindowTestApp.find(editor, StyledText.class, t -> t.getText().contains("key = shown") && t.getClientArea().height > 0)) != null, 30_000);
		// typed on the trailing empty line of the shown text (the GitConfig syntax styles follow each edit), then saved
		text[0].replaceTextRange(text[0].getCharCount(), 0, "[user]");
		text[0].replaceTextRange(text[0].getCharCount(), 0, "\n\tname = typed");
		FileEditor fileEditor = (FileEditor) app.context.getFrameManager().getFrames().stream().filter(f -> f instanceof FileEditor e && e.getShell() == editor).findFirst().orElseThrow();
		app.pumpUntil(fileEditor.saveManager::isEnabled, 10_000);
		fileEditor.saveManager.run();
		GitOpsFixture.until(app, repo, "typed", "config", "--file", ".git/config", "user.name");
		editor.dispose();
	}

	@Test
	void startWithoutAGitExecutableStillOpensTheRequestedRepository() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "nogit");
		WindowTestApp app = WindowTestApp.get();
		// a start with no Git executable in the preferences
		Path executable = app.model.getSettings().getGitSettings().getExecutable();
		app.model.getSettings().getGitSettings().setExecutable(null);
		MainFrameDisplayer opener;
		try {
			opener = new MainFrameDisplayer(app.context);
		}
		finally {
			app.model.getSettings().getGitSettings().setExecutable(executable);
		}
		app.offUi(() -> {
			opener.reportError(repo.toString(), false);
			return null;
		});
		Shell warning = app.dialog("No Git Configured");
		WindowTestApp.find(warning, Button.class, b -> b.getText().contains("Not Now")).notifyListeners(SWT.Selection, new Event());
		// after the warning the requested repository is shown
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(frame -> frame instanceof RepositoryFrame shown
			&& shown.getSelection().stream().anyMatch(open -> ((RepositoryListEntry) open).getAbsolutePath().equals(repo))), 30_000);
	}

	@Test
	void failedAssertionReachesTheErrorReportingThatTheStartSetsUp() throws Exception {
		WindowTestApp.get();
		List<Throwable> reported = new ArrayList<>();
		// as the launcher's initErrorReporting creates it, with a handler that takes every error silently
		ErrorReporter.create(NorteRexBuild.getInstance(), null, null, t -> {
			reported.add(t);
			return ErrorResolution.processedSilently;
		}, Runnable::run);
		BugException failure = assertThrows(BugException.class, () -> Assertions.assertTrue(false, "probe"));
		assertEquals(List.of(failure), reported);
	}

	@Test
	void hidingTheMaximizedViewLeavesTheWindowNoLongerMaximized() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		WorkTreeFrame frame = assertInstanceOf(WorkTreeFrame.class, app.open(GitOpsFixture.repo(dir, "maximize")));
		Action maximize = frame.actionBindings.getMainRegistry().getAction(ActionIds.windowMaximizeRestore);
		// Window > Maximize View on the focused view, then Window > Hide View: the whole layout is back
		app.pumpUntil(() -> {
			Tree view = WindowTestApp.find(frame.getShell(), Tree.class, Control::isVisible);
			return view != null && view.setFocus() && view.isFocusControl();
		}, 30_000);
		maximize.run();
		app.pumpUntil(() -> maximize.getText().equals("Restore Maximized View"), 10_000);
		frame.actionBindings.getMainRegistry().getAction(ActionIds.windowHideView).run();
		assertEquals("Maximize View", maximize.getText());
	}

	@Test
	void helpAboutOpensLargeEnoughForEachOfItsTabs() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		WorkTreeFrame frame = assertInstanceOf(WorkTreeFrame.class, app.open(GitOpsFixture.repo(dir, "about")));
		// the Information tab reads the build of the installation that the classes come from
		Path lib = Files.createDirectories(dir.resolve("install/lib"));
		UpdateInstallTest.jar(lib.resolve("bootloader.jar"), "bootloader/build", "buildNumber=1\nbuildDate=2026-12-01\n");
		UpdateInstallTest.jar(lib.resolve("norterex.jar"));
		System.setProperty("smartboot.classSource", lib.resolve("norterex.jar").toString());
		Shell about;
		try {
			frame.actionBindings.getMainRegistry().getAction(ActionIds.about).run();
			about = app.dialog("About");
		}
		finally {
			System.clearProperty("smartboot.classSource");
		}
		BorderedTabFolder tabs = WindowTestApp.find(about, BorderedTabFolder.class, t -> true);
		// Credits, Information and Licensee, each chosen as its tab is clicked, get their whole size
		for (int i = 0; i < tabs.getTabCount(); i++) {
			tabs.setSelectedIndex(i);
			Control page = tabs.getChildren()[i + 1];
			Point preferred = page.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			assertTrue(page.getSize().x >= preferred.x && page.getSize().y >= preferred.y, page.getSize() + " for " + preferred);
		}
		about.dispose();
	}

	@Test
	void disabledToolbarIconOfAnOpaqueWhiteIconStaysWhite() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		// an icon without alpha, all white, as a disabled toolbar item shows it
		ImageData white = new ImageData(4, 4, 24, new PaletteData(0xff0000, 0xff00, 0xff));
		for (int i = 0; i < 16; i++) {
			white.setPixel(i % 4, i / 4, 0xffffff);
		}
		Image icon = new Image(app.display, white);
		ImageData gray = DisplayManager.getDispatcher().getDisabledImage(icon).getImageData();
		assertEquals(new RGB(255, 255, 255), gray.palette.getRGB(gray.getPixel(1, 1)));
		icon.dispose();
	}
}
