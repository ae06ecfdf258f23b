/*
 * Action that forwards each execution to the given FileMonitor's dumpWatches and keeps no other
 * state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DumpFileMonitorWatchesAction extends Action {
	public DumpFileMonitorWatchesAction(@NotNull FileMonitor delegate) {
		this.delegate = delegate;
	}

	@Override
	protected void execute() {
		delegate.dumpWatches();
	}

	private final FileMonitor delegate;
}
