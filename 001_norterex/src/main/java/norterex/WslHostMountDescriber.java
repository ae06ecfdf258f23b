package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Discourages working with a host-mounted repository from within WSL.
 */
class WslHostMountDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;

	WslHostMountDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		// Same opening as WorktreeLocationDescriber, so this text continues the sentence in lower
		// case.
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		text.getLogger("is located on a host file system which is mounted into WSL. This is slow and file changes may not be detected reliably.");
		// Index 2 holds the advice.
		text.setIndex(2);
		// Only the advice goes through resolveText.
		text.getLogger(resolveText("Please clone the repository into the WSL file system or open it with the Windows version."));
		// The only choices are to ignore the notice or to close.
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
