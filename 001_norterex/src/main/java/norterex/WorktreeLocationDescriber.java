package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Asks to open a repository that uses core.worktree from its working tree.
 */
class WorktreeLocationDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;
	final Path workTree;

	WorktreeLocationDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos, Path workTree) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
		this.workTree = workTree;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		// The repository description opens the sentence, so the fragments that follow continue it
		// in lower case.
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		text.getLogger("uses the configuration option ");
		text.setMessage("core.worktree");
		text.getLogger(" to locate its working tree at ");
		// Absolute, so the user sees where the working tree really is, whatever the repository
		// root is.
		text.setPath(PathUtils.getAbsolutePath(workTree));
		text.getLogger(".");
		// Index 2 holds the advice, the same layout WslHostMountDescriber uses.
		text.setIndex(2);
		// Only this advice sentence goes through resolveText; the fragments above are added as
		// they stand.
		text.getLogger(resolveText("Please open the repository from its working tree location instead."));
		// The only choices are to ignore the notice or to close.
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
