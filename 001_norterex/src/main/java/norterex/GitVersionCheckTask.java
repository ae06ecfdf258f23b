package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the Git executable of the panel for its Git and LFS version in the background and shows
 * them, unless another executable has been chosen meanwhile.
 */
final class GitVersionCheckTask implements StoppableTask {
	private final GitExecutablePanel panel;
	private final Path path;

	GitVersionCheckTask(@NotNull GitExecutablePanel panel, @NotNull Path path) {
		this.panel = panel;
		this.path = path;
	}

	@Override
	public String getName() {
		return "Checking Git version";
	}

	@Override
	public void run2(@NotNull Flag flag) {
		String gitVersion = GitExecutable.detectVersion(path, panel.executor);
		String lfsVersion = gitVersion != null ? GitExecutable.detectLfsVersion(path, panel.executor, 0) : null;
		if (flag.isRaised()) {
			return;
		}
		DisplayManager.asyncExec(() -> {
			if (path.equals(panel.lastCheckedPath)) {
				panel.showVersions(gitVersion, lfsVersion);
				// The labels' texts changed, so their cells are measured again.
				panel.gitVersionLabel.getParent().layout(true);
			}
		}, panel.gitVersionLabel);
	}
}
