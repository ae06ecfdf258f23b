package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that the admin area of a repository has been moved away from the configured location.
 */
class MovedAdminAreaDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;
	final Path newPath;

	MovedAdminAreaDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos, Path newPath) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
		this.newPath = newPath;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		// The location text starts the sentence, and the fragments below are appended to it in
		// order, so the text reads as one message.
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		text.getLogger("refers to an admin area which has been moved to ");
		// The new location is shown as an absolute path, whatever form newPath has.
		text.setPath(PathUtils.getAbsolutePath(newPath));
		text.getLogger(".");
		text.setIndex(2);
		text.getLogger(resolveText("Please update the gitdir entry of the .git file, otherwise Git commands will fail."));
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
