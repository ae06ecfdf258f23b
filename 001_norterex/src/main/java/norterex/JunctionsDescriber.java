package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that junctions in the working tree are not supported.
 */
class JunctionsDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;

	JunctionsDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		// The location comes first; the message that follows starts in lower case and continues
		// its sentence.
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		text.getLogger("contains junctions. Git does not know about junctions, so files below them might be shown with wrong states.");
		// Ignore and close are offered, split by a separator.
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
