/*
 * Fills the model's commit file list for its log target. update compares the log target with the
 * commit target and with the location already being populated, then queues a
 * ModificationsPopulator on a serial queue. The queued populator's listener writes the result back
 * to the model. populatingLocation is shared with FilesPopulateTask and guarded by this object's
 * monitor, so the same location is never queued twice while in flight.
 */
package norterex;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;

public class FilesPopulator {
	private static final Logger2 LOG = Log.getLogger("deepgit.updating");
	private final TaskScheduler taskQueue;
	private final ShellScope options;
	final BlameModel viewModel;
	private final OriginPolicy context;
	private final DisposalCondition disposable;
	/**
	 * Location whose population is queued or running, otherwise null. Always read and written
	 * under synchronized on this object.
	 */
	BlameTarget populatingLocation;

	public FilesPopulator(BlameModel viewModel, OriginPolicy context, Executor executor, DisposalCondition disposable, ShellScope options) {
		this.viewModel = viewModel;
		this.context = context;
		this.disposable = disposable;
		this.taskQueue = new SerialTaskQueue(executor);
		this.options = options;
	}

	public void update() {
		if(!this.isActive()) {
			return;
		}

		BlameTarget newLocation = this.viewModel.getLogTarget();
		BlameTarget currentLocation = this.viewModel.getCommitTarget();
		BlameTarget populating;
		synchronized (this) {
			populating = this.populatingLocation;
		}

		// Exits when the list already matches the log target and no other location is in flight.
		// Example: with log A, commit A and populating B, the method continues and queues A again
		// after B.
		if(Objects.equals(newLocation, currentLocation) && (populating == null || Objects.equals(newLocation, populating))) {
			return;
		}

		BlameBuilder builder = this.viewModel.getBlameData();
		if(newLocation.isComplete() && builder != null) {
			// A request for the location already in flight is not queued a second time.
			if(Objects.equals(populating, newLocation)) {
				return;
			}

			LOG.info("Populating files for " + newLocation);
			synchronized (this) {
				this.populatingLocation = newLocation;
			}

			ContentReaderConfig readerConfig = new ContentReaderConfig(this.viewModel.getDiffSettings(), builder.getCharset());
			ModificationsPopulator populator = new ModificationsPopulator(
					Assertions.requireNotNull(newLocation.getRepository()),
					Assertions.requireNotNull(newLocation.getPath()),
					null,
					readerConfig,
					this.context,
					new FilesPopulateListener(this, newLocation),
					this.disposable,
					this.options
			);
			this.taskQueue.submit(new FilesPopulateTask(this, populator));
		} else {
			// With an incomplete target or no blame data, the list is reset to an empty one under
			// an all-null target.
			this.viewModel.setCommitFileList(new BlameTarget(null, null, null), null, new ArrayList());
		}
	}

	public void cancel() {
		this.taskQueue.cancel();
	}

	private boolean isActive() {
		BlameModel.flushUiTasks();
		return !this.disposable.isDisposed();
	}
}
