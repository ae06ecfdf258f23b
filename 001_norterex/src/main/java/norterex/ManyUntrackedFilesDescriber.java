package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Suggests to ignore untracked files when there are many of them.
 */
class ManyUntrackedFilesDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;

	ManyUntrackedFilesDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		// The location comes first because the next text continues it as one sentence: "<location>
		// contains many untracked files…".
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		text.getLogger("contains many untracked files which slow down refreshing.");
		text.setIndex(2);
		text.getLogger(resolveText("If possible, add them to the .gitignore file."));
		// The ignore action is offered first, and a separator sets it apart from close.
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
