/*
 * Runs the LFS install command on one repository, then creates the LFS directory under the
 * repository's common directory if it is missing, and reports a change of type INFINITY for the
 * whole task context.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class LfsInstallWorker extends SingleRepositoryOperation {
	LfsInstallWorker( LfsInstallTask task, RepoPaths paths ) {
		super( paths );
	}

	@Override
	protected EdtTask runOnRepository( @NotNull TaskContext taskContext, @NotNull RepositoryClient repository,
								  @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress,
								  @NotNull Flag flag ) throws GitException {
		// The command object comes from createLfsCommand and runs the LFS install.
		repository.createLfsCommand().install( output.getMonitor() );
		Path path = repository.openRepository().getCommonDir();

		try {
			// createDirectories also succeeds when the directory already exists; an I/O failure is
			// rethrown as GitException.
			Files.createDirectories( FsPath.resolveChecked( path, Repository6.LFS ) );
		} catch ( IOException e ) {
			throw new GitException( e );
		}

		listener.notifyChanged( taskContext, ChangeType.INFINITY, true );
		return null;
	}
}
