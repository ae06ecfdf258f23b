/*
 * Background operation that finds the repository containing a path and opens a blame frame for it.
 * runWithMonitor resolves the repository and prepares the frame on the display thread. It then
 * returns an EDT task that either shows a warning or opens the frame.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OpenDeepGitRepository extends ContextOperation {
	private final Path path;
	private final Integer depth;
	private final Sha1Digest filter;
	private final AppContext session;

	public OpenDeepGitRepository(@NotNull final Path path, @Nullable final Integer depth, @Nullable final Sha1Digest sha1Digest, @NotNull final AppContext session,
			@NotNull final EdtExecutor edtExecutor) {
		super(edtExecutor);
		this.path = path;
		this.depth = depth;
		this.filter = sha1Digest;
		this.session = session;
	}

	@Nullable
	@Override
	protected EdtTask runWithMonitor(@NotNull final ProgressSink progressSink, @NotNull final Flag flag, @NotNull final ShellScope shellScope)
			throws GitException {
		// Resolves at the given digest when one was passed, otherwise at HEAD.
		final RepositoryLocation location = LogRepositoryTask.resolveRepository(this.path, false, this.session, shellScope,
				(this.filter != null) ? new DigestLabel(this.filter) : CommitRef3.HEAD);
		// If no repository is found in the path or its parents, the returned task shows a warning
		// instead of opening anything.
		if (location == null) {
			return scope -> MessageDialogs.showWarningLater("sgDeepGitCantFindRepositoryRoot", "DeepGit", "Could not find the repository root.",
					"The repository root could neither be found in\n\n" + FileNames.toDisplayName(this.path)
							+ "\n\nnor in its parent directories. Maybe the directory has been removed outside " + GitUser.getAuthorEmail() + "?",
					false, scope);
		}
		final TaskContext taskContext = ChangedEvent.create(location.getRoot(), location.getInfo());
		// The frame is prepared through a synchronous display call, with the nullable depth and
		// digest passed through. A null frame ends the operation with no follow-up task.
		final DialogFrame frame = (DialogFrame) DisplayManager.syncCall(() -> BlameOpener.prepareBlame(taskContext, this.depth, this.filter, this.session, shellScope),
				null);
		if (frame == null) {
			return null;
		}
		// Once the task finishes, the prepared frame is opened.
		return scope -> frame.open();
	}
}
