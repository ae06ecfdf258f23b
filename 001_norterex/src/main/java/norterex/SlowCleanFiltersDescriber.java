package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that refreshing is slow because of clean filters.
 */
class SlowCleanFiltersDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;

	SlowCleanFiltersDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		// Passes false where the rename detection notice passes true. The sentence below starts in
		// lower case because it continues the location text.
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		text.getLogger("has files configured for clean filters (for example Git LFS) which take a long time when files are refreshed.");
		text.setIndex(2);
		// Only this hint goes through resolveText; the sentence above is added as it stands.
		text.getLogger(resolveText("If possible, reduce the number of modified files which are handled by these filters."));
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
