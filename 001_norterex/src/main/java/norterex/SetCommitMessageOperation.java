/*
 * Amends the HEAD commit of one repository so that it carries a new message. runOnRepository logs
 * the message, passes it through checkMessage and hands it to the commit command's
 * amendWithMessage; no UI task is returned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SetCommitMessageOperation extends SingleRepositoryOperation {
	private final String commitMessage;

	@NotNull
	public static String checkMessage(@NotNull String s) {
		return s;
	}

	public SetCommitMessageOperation(@NotNull RepositoryInfo repository, @NotNull String commitMessage) {
		super(repository);
		this.commitMessage = commitMessage;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(@NotNull TaskContext side, @NotNull RepositoryClient clientEnv, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag progressMonitor) throws GitException {
		LOG.info("Set commit message for " + side + " to " + commitMessage);

		setMessage(commitMessage, clientEnv, context.getMonitor(), progress);
		//noinspection ConstantConditions
		return null;
	}

	private static void setMessage(@NotNull String newMessage, RepositoryClient clientEnv, OutputListener sink, ProgressSink progress) throws GitException {
		final String trimmed = checkMessage(newMessage);
		// The amend's output goes to the monitor sink from the command output context, and
		// progress is not forwarded to it.
		clientEnv.createCommitCommand().amendWithMessage(trimmed, sink);
	}
}
