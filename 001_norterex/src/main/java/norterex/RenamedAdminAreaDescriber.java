package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that the admin area of a repository is configured under its old name.
 */
class RenamedAdminAreaDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;
	final Path newPath;
	final Path oldPath;

	RenamedAdminAreaDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos, Path newPath, Path oldPath) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
		this.newPath = newPath;
		this.oldPath = oldPath;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		// With false the sentence opens "The repository ..." rather than "For the repository ...",
		// and the text below continues it.
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		text.getLogger("refers to its admin area at ");
		text.setPath(PathUtils.getAbsolutePath(oldPath));
		text.getLogger(", but the admin area has been renamed to ");
		text.setPath(PathUtils.getAbsolutePath(newPath));
		text.getLogger(".");
		text.setIndex(2);
		text.getLogger(resolveText("Please update the gitdir entry of the .git file, otherwise Git commands will fail."));
		// Only Ignore and Close are offered here; no action rewrites the .git file.
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
