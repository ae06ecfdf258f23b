/*
 * Watches repository file changes. For paths that the review listener counts as reviewable, it
 * registers a SyncDatabaseTask under "Sync Review Database".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ReviewDatabaseSync implements RepositoryFileChangeListener {

	private final ReviewListener database;

	private final ActionContext3 context;

	public ReviewDatabaseSync(@NotNull ReviewListener database, @NotNull ActionContext3 context) {
		this.database = database;
		this.context = context;
	}

	@Override
	public void onFileChanged(@NotNull RepoPaths paths) {
		if (!database.isReviewable(paths)) {
			return;
		}

		context.getCommandContext().registerCommand(new SyncDatabaseTask(this, paths), new OperationName("Sync Review Database"));
	}

	@Override
	public boolean isFileHandled(@NotNull RepoPaths paths) {
		return database.isReviewable(paths);
	}

	@Override
	public void onChangeSet(@NotNull ChangeListener2 changes) {
		// Each review added on the listener notifies the given change listener, with this object
		// as the source.
		database.onReviewAdded((n) -> changes.notifyChanged(this));
	}
}
