/*
 * Holds whether flow is enabled and a show-remote-only flag persisted in preferences, which
 * defaults to true when unset. Changing the flag writes it back and then runs every registered
 * listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GitFlowBranchSettings {
	public GitFlowBranchSettings(boolean hasFlow, @NotNull final Preferences settings) {
		listeners = new ArrayList<Runnable>();
		this.flowEnabled = hasFlow;
		showRemoteOnly = settings.getBoolean("branches.git.flow.showRemoteOnly", true);
		this.settings = settings;
	}

	public boolean getFlowEnabled() {
		return flowEnabled;
	}

	public boolean getShowRemoteOnly() {
		return showRemoteOnly;
	}

	public void setShowRemoteOnly(boolean showRemoteOnly) {
		this.showRemoteOnly = showRemoteOnly;
		settings.putBoolean("branches.git.flow.showRemoteOnly", showRemoteOnly);
		// Iterates over a copy so a listener that registers another listener does not break the
		// loop.
		for (Runnable cb: new ArrayList<Runnable>(listeners))
			cb.run();
	}

	public void addListener(@NotNull final Runnable cb) {
		// Registering the same callback twice fails this assertion.
		Assertions.assertTrue(!listeners.contains(cb));
		listeners.add(cb);
	}

	private final List listeners;
	private final Preferences settings;
	private final boolean flowEnabled;
	private boolean showRemoteOnly;
}
