package norterex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;

/**
 * The Standard window, opened from the main window's Show Standard Window, where the pull request
 * jobs are.
 */
class StandardWindowTest {
	@TempDir(cleanup = CleanupMode.NEVER)
	static Path dir;

	/** Show Standard Window of the main window: the Standard window opens on the repository. */
	static RepositoriesFrame standardWindow(WindowTestApp app, Path repo) throws Exception {
		WorkTreeFrame frame = (WorkTreeFrame) app.open(repo);
		frame.actionBindings.getMainRegistry().getAction(ActionIds.newStandardWindow).run();
		app.pumpUntil(() -> app.context.getFrameManager().getFrames().stream().anyMatch(f -> f instanceof RepositoriesFrame), 30_000);
		return (RepositoriesFrame) app.context.getFrameManager().getFrames().stream().filter(f -> f instanceof RepositoriesFrame).findFirst().orElseThrow();
	}

	@Test
	void opens() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		RepositoriesFrame frame = standardWindow(app, GitOpsFixture.repo(dir, "open"));
		assertTrue(frame.getShell().isVisible());
	}
}
