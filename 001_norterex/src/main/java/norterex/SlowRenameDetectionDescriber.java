package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that the rename detection takes a long time.
 */
class SlowRenameDetectionDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;
	final String message;

	SlowRenameDetectionDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos, String message) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
		this.message = message;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		// Passes true where the clean filter notice passes false.
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, true, owner.pathDescriber);
		// The message is added as given, without resolveText, so the caller supplies the whole
		// sentence that follows the location.
		text.getLogger(message);
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
