/*
 * Ignore writer variant that first runs RemoveFilesTask.removeFiles on the files and then the
 * normal ignore-writing step, giving each the first and second of two progress ranges. The tracker
 * is told about the files only when the removal step returned true.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class IgnoreFilesOperation extends IgnoreWriter {
	IgnoreFilesOperation( IgnoreCommand owner, Collection patterns, Map entries, IgnoreLocation location ) {
		super( patterns, entries, location );
	}

	@Override
	@Nullable
	protected EdtTask executeForFiles( List files, RepositoryClient repository, CommandOutputSink output, ChangeTracker tracker,
								  ProgressSink progress, Flag flag ) throws GitException {
		boolean removed = RemoveFilesTask.removeFiles( files, false, repository, output,
																		 SubProgress.subRangeStarted( progress, 0L, 2L ), flag );
		super.executeForFiles( files, repository, output, tracker, SubProgress.subRangeStarted( progress, 1L, 2L ), flag );
		if ( removed ) {
			tracker.notifyPaths( files, ChangeType.EMPTY, false );
		}

		return null;
	}
}
