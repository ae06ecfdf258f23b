/*
 * Base for background jobs in which run delegates to doRun and turns cancellation and Git failures
 * into outcomes, so subclasses only have to produce a UI task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommandOperation implements Job {
	public static final Logger2 LOG = Log.getLogger("norterex.command");

	protected CommandOperation() {
	}

	@Override
	@Nullable
	public final EdtTask run(@NotNull ProgressSink monitor, @NotNull Flag cancelCheck) throws CancelledException4 {
		try {
			EdtTask edtTask = doRun(monitor, cancelCheck);

			return edtTask;
		} catch (Cancellation e) {
			// A cancellation is only logged and falls through to return null, so no UI task
			// follows.
			LOG.warn("Operation cancelled.");
			LOG.debug(e.getMessage(), e);
		} catch (GitException e) {
			LOG.error(e.getMessage(), e);
			// A Git error is logged now and shown later through the returned UI task.
			return (context) -> {
				CommandErrors.showErrorLater(e, false, context);
			};
		}

		return null;
	}

	@Nullable
	protected abstract EdtTask doRun(@NotNull ProgressSink monitor, @NotNull Flag cancelCheck) throws CancelledException4, GitException;
}
