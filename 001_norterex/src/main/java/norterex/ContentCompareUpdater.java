/*
 * Keeps the model's compare contents in step with its selected commit file. Each update reads the
 * model's state and either queues a DiffTask through the base class, which drops repeated
 * identical requests, or clears the compare contents. Results come back through a
 * CompareResultHandler, which writes to the model only while the updater is not disposed.
 */
package norterex;

import java.util.Objects;
import java.util.concurrent.Executor;

public class ContentCompareUpdater extends AsyncCompareTaskBase {
	private static final Logger2 LOG = Log.getLogger("deepgit.updating");
	private final ShellScope shellScope;
	private final OriginPolicy originPolicy;
	final DisposalCondition disposal;
	final BlameModel model;

	public ContentCompareUpdater(BlameModel model, OriginPolicy originPolicy, Executor executor, DisposalCondition disposal, ShellScope shellScope) {
		super(executor);
		this.model = model;
		this.originPolicy = originPolicy;
		this.disposal = disposal;
		this.shellScope = shellScope;
	}

	public void update() {
		if(!this.isActive()) {
			return;
		}

		FileDiff diff = this.model.getCommitFile();
		FileDiff other = this.model.getCompareFile();
		BlameTarget location = this.model.getCommitTarget();
		// When the commit file already equals the compare file, the model is left untouched.
		if(!Objects.equals(diff, other)) {
			BlameBuilder builder = this.model.getBlameData();
			// content is only read once the files of the requested location have been populated
			if(location.isComplete() && diff != null && builder != null && Objects.equals(this.model.getLogTarget(), location)) {
				CheckoutParams beforeCommitPath = diff.getOldFile();
				// A removed file has no after side, so afterCommitPath is null for removals and
				// set for every other change type.
				CheckoutParams afterCommitPath = diff.getChangeType() != FileDiffChangeType.REMOVAL ? diff.getFile() : null;
				ChangeHunks hunks = diff.getHunks();
				FilePath path = location.getRepository();
				LOG.info("Reading commit compare content for " + diff + " (beforeCommitPath=" + beforeCommitPath + ";afterCommitPath=" + afterCommitPath + ")");
				ContentReaderConfig readerConfig = new ContentReaderConfig(this.model.getDiffSettings(), builder.getCharset());
				this.update(diff, beforeCommitPath, afterCommitPath, location.getRevision(), new DiffTask(diff, beforeCommitPath, afterCommitPath, hunks, path, builder.getCharset(), this.originPolicy, readerConfig, new CompareResultHandler(this), this.shellScope));
			} else {
				// This branch covers an incomplete target, a missing diff, missing blame data, or
				// a log target that differs from the commit target.
				this.model.setCompareContents(null, null);
			}
		}
	}

	/**
	 * Flushes pending UI tasks first, then reports active unless disposed. The result handler
	 * calls this too.
	 */
	final boolean isActive() {
		BlameModel.flushUiTasks();
		return !this.disposal.isDisposed();
	}
}
