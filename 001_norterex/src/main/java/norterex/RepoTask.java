package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that reading the refs of a repository is slow and offers to pack them.
 */
abstract class RepoTask extends NoticeBase {
	private final String packAction = Notification2.createActionId("pack-refs");
	final FsPath pos;
	final String message;
	/**
	 * Whether the message continues "For the repository ..." instead of "The repository ...".
	 */
	final boolean genitive;
	final int count;
	final CommandContext commandContext;
	final RepositoryPathFormatter pathFormatter;
	final Path rootPath;
	final RepositoryClientFactory environment;

	RepoTask(FsPath pos, String message, boolean genitive, int count, CommandContext commandContext, RepositoryPathFormatter pathFormatter, Path rootPath, RepositoryClientFactory environment) {
		this.pos = pos;
		this.message = message;
		this.genitive = genitive;
		this.count = count;
		this.commandContext = commandContext;
		this.pathFormatter = pathFormatter;
		this.rootPath = rootPath;
		this.environment = environment;
	}

	@Override
	protected void describe(@NotNull ValueSink text, ActionSink actions, @NotNull Notification2 notification) {
		RepositoryProblemReporter.describeRepositoryLocation(text, rootPath, pos, genitive, pathFormatter);
		text.getLogger(message + ".");
		text.setIndex(2);
		text.getLogger(resolveText("Packing the refs will improve the performance."));
		actions.addAction("Pack Refs", packAction);
		actions.addSeparator();
		actions.addIgnoreAction();
		actions.addSeparator();
		actions.addCloseAction();
	}

	@Override
	protected void addLink(@NotNull String action, @NotNull Notification2 notification) {
		if (!action.equals(packAction)) {
			super.addLink(action, notification);
			return;
		}
		commandContext.registerCommand(new MarkerTask(this, new FilePath(FsPath.resolveInto(rootPath, pos))), new OperationName("Pack Refs"));
		notification.close(false);
	}
}
