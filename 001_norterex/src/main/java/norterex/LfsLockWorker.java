/*
 * Runs the LFS lock or unlock command on one path, reports a change rooted at the repository root
 * of the task location, then refreshes the repository's lock files through
 * FetchOperation.refreshLockFiles.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LfsLockWorker extends SingleRepositoryOperation {
	final boolean unlock;
	final FsPath path;
	final RepositoryInfo commit;

	LfsLockWorker( RepoPaths paths, boolean unlock, FsPath path, RepositoryInfo commit ) {
		super( paths );
		this.unlock = unlock;
		this.path = path;
		this.commit = commit;
	}

	@Override
	protected EdtTask runOnRepository( @NotNull TaskContext taskContext, @NotNull RepositoryClient repository,
										@NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener,
										@NotNull ProgressSink progress, @NotNull Flag flag ) throws GitException {
		LfsCommand lfs = repository.createLfsCommand();
		OutputListener monitor = output.getMonitor();
		if ( this.unlock ) {
			lfs.unlock( this.path, monitor );
		} else {
			lfs.lock( this.path, monitor );
		}

		// Reached only after the lock command returns; a GitException from it skips both the
		// notification and the refresh.
		listener.notifyChanged(
			new ChangedEvent( taskContext.getLocation(), FsPath.ROOT ),
			ChangeType.INFINITY, false );

		FetchOperation.refreshLockFiles( null, this.commit, listener, repository, monitor );
		return null;
	}
}
