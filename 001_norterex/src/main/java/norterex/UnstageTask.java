package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class UnstageTask extends ListOperation {

	public UnstageTask(Collection pathList) {
		super(pathList);
	}

	@Override
	@Nullable
	protected EdtTask executeForFiles(List sources, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag flag) throws GitException {
		OperationsLog.info("Unstage " + sources);
		// Chooses between two unstage commands depending on whether the repository has a HEAD commit:
		// with one, the files are reset to HEAD; without one, they are removed from the index.
		if (client.openRepository().getHeadCommit() != null) {
			client.createResetCommand().resetToHead(sources, output.getMonitor(), progress);
		} else {
			client.createRmCommand().removePaths(sources, true, true, output.getMonitor(), progress);
		}
		// Sources are reported as no longer staged once the command returns without throwing.
		tracker.notifyPaths(sources, ChangeType.EMPTY, false);
		return null;
	}
}
