/*
 * Output sink that ignores every error and output line and returns the shared ECHO listener as its
 * monitor; the constructor argument is not kept.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StubTaskListener implements CommandOutputSink {

	StubTaskListener(RepoControlsStub repoControlsStub) {
	}

	@Override
	public OutputListener getMonitor() {
		return OutputListener.ECHO;
	}

	@Override
	public void writeError(@NotNull String line) {
	}

	@Override
	public void writeOutput(@NotNull String line) {
	}

}
