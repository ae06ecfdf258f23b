package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that core.ignoreCase does not fit the file system of the working tree.
 */
class IgnoreCaseMismatchDescriber extends NoticeBase {
	final RepositoryProblemReporter owner;
	final Path rootPath;
	final FsPath pos;
	final boolean configuredIgnoreCase;
	final boolean actuallyIgnoreCase;

	IgnoreCaseMismatchDescriber(RepositoryProblemReporter owner, Path rootPath, FsPath pos, boolean configuredIgnoreCase, boolean actuallyIgnoreCase) {
		this.owner = owner;
		this.rootPath = rootPath;
		this.pos = pos;
		this.configuredIgnoreCase = configuredIgnoreCase;
		this.actuallyIgnoreCase = actuallyIgnoreCase;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, false, owner.pathDescriber);
		text.getLogger("has the configuration option ");
		text.setMessage("core.ignoreCase");
		// The wording follows configuredIgnoreCase alone, while the suggested value comes from
		// actuallyIgnoreCase.
		text.getLogger(configuredIgnoreCase ? " set, but the file system is case-sensitive." : " not set, but the file system is case-insensitive.");
		text.setIndex(2);
		text.getLogger("This may result in wrong file states. Please set it to ");
		// The suggested setting is the one that matches the file system.
		text.setMessage(String.valueOf(actuallyIgnoreCase));
		text.getLogger(".");
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}
}
