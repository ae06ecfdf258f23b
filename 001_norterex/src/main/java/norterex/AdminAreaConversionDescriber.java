package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Suggests to convert an absolute admin area or working tree reference into a relative one, so
 * the repository can be moved; the conversion is offered as action.
 */
class AdminAreaConversionDescriber extends NoticeBase {
	private final String convertAction = Notification2.createActionId("convert");
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;
	final boolean isNonBare;
	final boolean isSubmodule;

	AdminAreaConversionDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos, boolean isNonBare, boolean isSubmodule) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
		this.isNonBare = isNonBare;
		this.isSubmodule = isSubmodule;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		if (isSubmodule) {
			// A submodule refers to its admin area, and any other repository refers to its working
			// tree through core.worktree.
			text.getLogger("refers to its admin area by an absolute path.");
		} else {
			text.getLogger("refers to its working tree by an absolute path (");
			text.setMessage("core.worktree");
			text.getLogger(").");
		}
		text.setIndex(2);
		text.getLogger(resolveText("This breaks as soon as the repository is moved. It's recommended to convert it to a relative path."));
		actions.addAction("Convert", convertAction);
		actions.addSeparator();
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}

	@Override
	protected void addLink(@NotNull String action, @NotNull Notification2 notification) {
		// Ignore, close and any other action are left to the base class.
		if (!action.equals(convertAction)) {
			super.addLink(action, notification);
			return;
		}
		// The repository location is rebuilt from the root and the relative position.
		Path location = FsPath.resolveInto(rootPath, pos);
		try {
			// Submodules get a gitdir file and others a relative worktree value; only the latter
			// needs the git environment.
			if (isSubmodule) {
				RepositoryProblemReporter.convertToGitdirFile(location);
			} else {
				RepositoryProblemReporter.convertToRelativeWorktree(location, owner.gitEnvironment);
			}
			// The notice closes only on success. On failure it stays open and the error is only
			// logged.
			notification.close(false);
		} catch (IOException | SourceException e) {
			NotificationManager.LOG.error("Converting " + location + " failed", e);
		}
	}
}
