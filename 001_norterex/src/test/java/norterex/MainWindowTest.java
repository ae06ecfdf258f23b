package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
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
	void editGitConfigOfTheRepositoryOpensItsConfigInTheEditor() throws Exception {
		Path repo = GitOpsFixture.repo(dir, "config");
		GitOpsFixture.git(repo, "config", "probe.key", "shown");
		WindowTestApp app = WindowTestApp.get();
		WorkTreeFrame frame = assertInstanceOf(WorkTreeFrame.class, app.open(repo));
		Action edit = frame.actionBindings.getMainRegistry().getAction(ActionIds.repositoryEditConfig);
		app.pumpUntil(edit::isEnabled, 30_000);
		edit.run();
		// Repository > Edit Git Config > Repository: the editor shows the .git directory's config
		Shell editor = app.dialog("config - [");
		app.pumpUntil(() -> WindowTestApp.find(editor, StyledText.class, t -> t.getText().contains("key = shown")) != null, 30_000);
		editor.dispose();
	}
}
