package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background task that commits the given message on the repository.
 */
public final class SetCommitMessageOperation extends BranchTask {
	private final String commitMessage;

	@NotNull
	public static String checkMessage(@NotNull String s) {
		return s;
	}

	public SetCommitMessageOperation(@NotNull Repository4 repository, @NotNull String commitMessage) {
		super(repository);
		this.commitMessage = commitMessage;
	}

	@Override
	@Nullable
	protected CommandHandle runOnRepository(@NotNull ChangeSide side, @NotNull ClientEnvironment clientEnv, @NotNull OperationContext context, @NotNull ModelListener2 listener, @NotNull ProgressMonitor2 progress, @NotNull ProgressMonitor progressMonitor) throws GitException {
		log.info("Set commit message for " + side + " to " + commitMessage);

		// Progress and the log line see the untrimmed message, as checkMessage returns its input
		// as is.
		setMessage(commitMessage, clientEnv, context.getMonitor(), progress);
		//noinspection ConstantConditions
		return null;
	}

	private static void setMessage(@NotNull String newMessage, ClientEnvironment clientEnv, MessageSink sink, ProgressMonitor2 progress) throws GitException {
		final String trimmed = checkMessage(newMessage);
		clientEnv.createFetchCommand().commit(trimmed, sink);
	}
}
