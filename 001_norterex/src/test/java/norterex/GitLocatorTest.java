package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.WindowTestApp;

/**
 * The setup wizard's search for the Git executable (what the Git Executable page shows at first
 * start), run against the real Git on this machine, and the page that shows its result.
 */
class GitLocatorTest {

	private static final Path GIT = Path.of("/usr/bin/git");
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	@TempDir
	Path dir;

	private Pair search(Path configured) {
		GitExecutableSettings settings = new GitExecutableSettings(SettingsSection.create());
		settings.setExecutable(configured);
		return GitLocator.findGitExecutable(settings, EXECUTOR, AppPaths.createFromName("settings", dir), ProgressSink.NONE, null);
	}

	@Test
	void firstStartFindsTheInstalledGit() {
		Pair result = search(null);

		assertNotNull(result);
		assertEquals(GIT, result.first);
		List<?> alternatives = (List<?>) result.second;
		assertEquals(alternatives.stream().distinct().count(), alternatives.size(), alternatives.toString());
	}

	@Test
	void configuredGitIsPreferredUnlessItIsNoUsableGit() throws Exception {
		// a usable Git under another path comes first, the one found on the search path after it
		Path link = Files.createDirectories(dir.resolve("bin")).resolve("git");
		Files.createSymbolicLink(link, GIT);
		Pair preferred = search(link);
		assertEquals(link, preferred.first);
		assertTrue(((List<?>) preferred.second).contains(GIT), preferred.second.toString());

		// too old, or not a Git at all: dropped, the search goes on
		Path tooOld = script("old-git", "echo 'git version 2.10.0'");
		Path noGit = script("no-git", "exit 1");
		for (Path configured : List.of(tooOld, noGit, dir.resolve("missing"))) {
			Pair result = search(configured);
			assertEquals(GIT, result.first, configured.toString());
			assertFalse(((List<?>) result.second).contains(configured), configured.toString());
		}
	}

	@Test
	void gitExecutablePageShowsTheSearchsAuthenticationChoice() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		ShellScope scope = DisplayManager.getPlatformHelper().getRootScope();
		// the setup wizard's Git Executable page, given the search's result with the choice to use NorteRex for authentication
		SetupWizard wizard = new SetupWizard(LicenseStatus2.INVALID, app.context.getDistributedReviewSession(), app.paths, app.model, app.executor, scope);
		GitExecutablePage page = new GitExecutablePage(wizard, app.paths, app.executor, new JobProgressDialog(wizard, false, false, app.executor), scope);
		Shell shell = new Shell(app.display);
		page.createControl(shell);
		page.applyResult(new Pair(GIT, List.of()), true);
		assertTrue(WindowTestApp.find(shell, Button.class, b -> b.getText().replace("&", "").startsWith("Use NorteRex for authentication")).getSelection());
		shell.dispose();
		wizard.getShell().dispose();
	}

	private Path script(String name, String body) throws Exception {
		Path script = dir.resolve(name);
		Files.writeString(script, "#!/bin/sh\n" + body + "\n");
		Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));
		return script;
	}
}
