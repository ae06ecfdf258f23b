/*
 * Clone listener for runs that report no progress: any progress update throws, output goes to a
 * sink that discards lines, and failures need nothing beyond the inherited completion callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Clone listener that accepts no progress updates and produces no output.
 */
class RepoControlsStub extends AbstractRepoControls {

	RepoControlsStub(RepoPanelController owner, @NotNull InitKind repo, @NotNull Runnable onDone, @NotNull RepoPanelController controls) {
		super(repo, onDone, controls);
	}

	@Override
	public void onProgress(ProgressPhase phase) {
		throw new BugException();
	}

	@Override
	public CommandOutputSink getOutput() {
		return new StubTaskListener(this);
	}

	@Override
	protected void handleResult(@NotNull GitException params) {
	}
}
