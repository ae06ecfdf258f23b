/*
 * Checks the repository state, then, as a submitted task, reads HEAD and its tracking status and
 * returns a UI task that shows either a message or an editor for the HEAD commit's message. start
 * runs on the caller's side and submits the task only for NORMAL or REBASING. run opens a client
 * environment, and decide does the reading; the closures it returns run later with a ShellScope.
 * LastCommitMessageCallback handles confirmation and reads this object's repository and context
 * fields.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditLastCommitMessage implements ConfigTask {
	final RepositoryInfo repository;
	private final LogMessageSelector messageSelector;
	final ActionContext3 context;
	private final ActionOptions services;

	public static void start(@NotNull RepositoryInfo repository, ActionContext3 actionContext, @Nullable LogMessageSelector messageSelector, ActionOptions services) {
		final RepositoryState state = repository.getRepoState();
		// Only NORMAL and REBASING pass. Four known other states get a readable name for the
		// warning, and any further state throws instead of showing a dialog.
		if (! (state == RepositoryState.NORMAL|| state==RepositoryState.REBASING)) {
			final String stateName;
			if (state == RepositoryState.MERGING) {
				stateName = "merging";
			} else if (state == RepositoryState.CHERRY_PICKING) {
				stateName = "cherry-picking";
			} else if (state == RepositoryState.REVERTING) {
				stateName = "reverting";
			} else if (state == RepositoryState.BISECTING) {
				stateName = "bisecting";
			} else {
				throw new DiffException("unexpected root state " + state);
			}
			MessageDialogs.showWarningLater("sgEditLastCommitMessageCantEdit", EditCommitTexts.getEditTitle(), EditCommitTexts.getNoEditMessage(), EditCommitTexts.getRepositoryStateMessage(stateName), false, actionContext.getShellScope());
			return;
		}

		actionContext.getCommandContext().submit(new EditLastCommitMessage(repository, messageSelector, actionContext, services));
	}

	private EditLastCommitMessage(@NotNull RepositoryInfo repository, @Nullable LogMessageSelector messageSelector, ActionContext3 context, ActionOptions services) {
		super();
		this.repository = repository;
		this.messageSelector = messageSelector;
		this.context = context;
		this.services = services;
	}

	@Override
	public EdtTask run(@NotNull RepositoryClientFactory clientFactory, @NotNull ProgressSink progress, @NotNull Flag progressMonitor, @NotNull ShellScope handler) throws GitException {
		log.info("read last commit message for " + repository.getName());

		// The try-with-resources closes the client environment once decide returns, so decide
		// reads everything here; the returned closures keep only the message, the set and this
		// object, not the client.
		try (RepositoryClient clientEnv = clientFactory.createClientEnvironment(repository)) {
			return decide(clientEnv, progressMonitor);
		}
	}

	private EdtTask decide(RepositoryClient clientEnv, Flag progressMonitor) throws GitException {
		final Repository6 repo = clientEnv.openRepository();

		final Sha1Digest head = repo.getHeadCommit();

		// A null result, like a null HEAD, leads to the "no commit to edit" information message
		// below.
		final Boolean upToDate = TrackingStatus.isUpToDate(clientEnv, progressMonitor);

		if (head != null && upToDate != null) {
			// The match against the context's change filter counts only when the branch is up to
			// date, where the policy uses it to decide whether modifying is allowed.
			final boolean pushed = context.getChangeFilter().matches(repo);
			if (upToDate) {
				// When the policy refuses, the returned task shows an error and nothing is edited;
				// when the branch is not up to date, the policy is never consulted.
				if (!services.getPolicy().create(pushed).isModifyAllowed()) {
					return handler -> MessageDialog2.error("sgEditLastCommitMessageCanModifyAlreadyPushedCommit", EditCommitTexts.getEditTitle(), PushStrings.getAlreadyPushedMessage(), PushStrings.getModifyPushedHelpMessage(), false, handler)
							.show(OptionHandler.NO_OP);
				}
			}

			// HEAD was checked non-null above, so the commit for it is asserted to exist.
			final Commit2 commit = Assertions.requireNotNull(repo.getCommit(head));

			// The set from CommitDiffWalker is computed here while the repository is open; the
			// dialog later receives it through a supplier that returns this same instance.
			final Set set = CommitDiffWalker.walk(commit, false, repo);
			final String message = commit.getMessage();

			// The dialog starts with the current message, and its callback gets this object so
			// that it can reach the repository and context after confirmation.
			return handler -> {
				final CommitMessagePanel messagePanel = CommitMessagePanel.create(null, repository, messageSelector, services, handler);
				final WindowPlacementProvider placement = services.getEditorPair().getFirst();
				final CommitMessageEditDialog dialog = new CommitMessageEditDialog(message, messagePanel, () -> set, placement, handler);
				dialog.show(new LastCommitMessageCallback(this, dialog));
			};
		}
		// Reached when HEAD is null or the tracking status is null.
		return handler -> MessageDialog2.info("sgEditLastCommitMessageCanEdit", EditCommitTexts.getEditTitle(), EditCommitTexts.getNoEditMessage(), EditCommitTexts.getNoCommitMessage(), false, handler)
				.show(OptionHandler.NO_OP);
	}
}
