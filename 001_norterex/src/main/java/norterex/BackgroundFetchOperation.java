/*
 * Runs the background fetch for each selected repository as one command, reporting failures per
 * repository instead of aborting the batch.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BackgroundFetchOperation extends MultiRepositoryOperation implements PlainOperation {
	private final LatchFlag monitor;
	final ActiveRepositoryFetcher owner;

	protected BackgroundFetchOperation (ActiveRepositoryFetcher owner2, @NotNull Set locations, @NotNull LatchFlag monitor) {
		super(locations, false);
		this.owner = owner2;
		this.monitor = monitor;
	}

	@Override
	protected @Nullable EdtTask runOnRepository (
		@NotNull TaskContext side,
		@NotNull RepositoryClient client,
		@NotNull CommandOutputSink out,
		@NotNull RepositoryChangeListener listener,
		@NotNull ProgressSink progress,
		@NotNull Flag cancel) throws Cancellation
	{
		try {
			// Details are updated (true) and idleHint is off (false). The CompositeFlag stops the
			// fetch when either the command's cancel flag or the latch created in
			// ActiveRepositoryFetcher.run is raised.
			if (!ActiveRepositoryFetcher.fetchRepository(side.getLocation(), true, false,
					ClientEnvironmentCache.fromEnvironment(client), this.owner.environments,
					out.getMonitor(), new CompositeFlag(cancel, this.monitor))) {
				out.writeOutput("Skipping invalid repository " + side.getLocation());
			}
		} catch (Cancellation ex) {
			// Cancellation propagates to stop the operation; git errors are logged, written to the
			// output and end this repository only.
			throw ex;
		} catch (GitException ex) {
			LOG.error(ex.getMessage(), ex);
			String message = ex.getMessage();
			out.writeOutput(message != null ? message : "<unknown>");
		}

		// Null means no display-thread follow-up task is needed.
		return null;
	}
}
