package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that replace refs are not supported.
 */
class GitReplaceDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;

	GitReplaceDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		// The text is written in order: the location, then the sentence in three pieces around the
		// ref prefix.
		text.getLogger("contains replace refs (");
		text.setMessage("refs/replace/");
		text.getLogger(") which are not supported, so the shown history might differ from the one of the command line.");
		// Ignore comes first, then a separator before Close.
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
