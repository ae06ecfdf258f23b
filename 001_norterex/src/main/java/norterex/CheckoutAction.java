/*
 * Checks out a selected branch or tag from the refs view. A branch goes to checkoutCommit, which
 * passes the linked worktrees to CheckoutController.confirmWorktreeSwitch; one callback opens a
 * worktree, the other registers a CheckoutBranch command. A tag resolves to its commit and goes to
 * checkoutBranchOrCommit. That method registers a CheckoutCommitCommand for a generated temp
 * branch when the prefix config is set and the auto-create property is on. Otherwise it shows
 * AddBranchAtCommitDialog listing the branches already at that commit.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutAction extends AbstractCommitAction {
	static final Logger2 LOG = Log.getLogger("norterex.std.checkout");

	private static final BooleanProperty autoCreateTempBranchProp = new AutoCreateTempBranchProp();
	static final BooleanProperty autoDeleteTempBranchProp = new AutoDeleteTempBranchProp();

	@NotNull
	private final ResourceOpener opener;
	private final com.miratra.norterex.AppContext options;

	public static void checkoutCommit(CommitRef3 commit, RepositoryInfo repository, @NotNull ResourceOpener opener,
			@NotNull ActionContext actionContext, ActionOptions uiContext, ShellScope context) {
		// The first callback gets the chosen worktree and opens it through the opener; the second
		// builds the plain branch checkout and registers it under the name Checkout.
		CheckoutController.confirmWorktreeSwitch(commit, repository.getLinkedWorktrees(), (worktree) -> {
			opener.open(repository, (WorktreeLocation) worktree);
		}, context, () -> {
			final CheckoutBranch checkoutBranch = new CheckoutBranch(repository, commit, actionContext.getView(), uiContext,
					uiContext.getGitSettings(), null, context);
			actionContext.getWorkspace().registerCommand(checkoutBranch, new OperationName("Checkout"));
		});
	}

	public static void checkoutBranchOrCommit(Sha1Digest commit, RepositoryInfo repository, @NotNull ResourceOpener opener,
			@NotNull ActionContext actionContext, @NotNull com.miratra.norterex.AppContext appContext, ShellScope context) {
		final BranchNameFilter checkoutBranchFilter = BranchNameFilter.fromRepository(repository);

		// A missing value becomes empty, which turns off temp-branch mode.
		final String prefix = StringUtils
				.nullToEmpty(Assertions.requireNotNull(repository.getTagInfo()).getValue(ConfigKey.NORTEREX_PREFIX_ADD_TEMP_BRANCH));
		// Both conditions are needed: with an empty prefix the property alone does nothing and the
		// dialog path runs.
		if (prefix.length() > 0 && autoCreateTempBranchProp.getValueSynchronized()) {
			// Create new temp-branch
			if (commit.equals(repository.getHeadCommit())) {
				// Nothing to do
				return;
			}

			// ofPrefix leaves the branch null, so the command either moves an existing temp branch
			// or picks the first free prefix-plus-number name.
			startCheckout(TempBranchSpec.ofPrefix(prefix), commit, repository, actionContext, appContext, context);
			return;
		}

		// Remote names go into a set, so duplicates collapse, and are passed to the dialog with
		// the prefix and the branches at the commit.
		Set<String> remoteNames = new HashSet<>();
		for (Remote remote : repository.getGitRepo().getRemotes()) {
			remoteNames.add(remote.getRemoteName());
		}

		final List<CommitRef3> branchesAtCommit = CheckoutRequest.findBranchesAtCommit(commit, repository);

		final AddBranchAtCommitDialog dialog = new AddBranchAtCommitDialog(commit, branchesAtCommit, checkoutBranchFilter, prefix,
				remoteNames, context);
		// The listener gets the dialog plus everything needed to start the checkout once the user
		// has chosen.
		dialog.show(new AddBranchAtCommitListener(dialog, repository, opener, actionContext, appContext, context, prefix, commit));
	}

	public CheckoutAction(@NotNull ResourceOpener opener, com.miratra.norterex.AppContext options, RevisionViewModel
	errorHandler) {
		super(errorHandler);
		this.opener = opener;
		this.options = options;
	}

	@Override
	protected boolean isEnabledFor(@NotNull RepoContext repoContext, @Nullable ActionContext actionContext) {
		final RefSelection2 fileOptions = repoContext.getFileOptions();
		// Enabled only for a selection of branch refs that excludes HEAD and is not tags-only.
		return fileOptions.isOnlyBranches() && !fileOptions.isHeadIncluded() && !fileOptions.isOnlyTags();
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
		final RepositoryInfo repository = repoContext.getRepository();
		// Any repository state other than NORMAL refuses checkout.
		if (repository.getRepoState() != RepositoryState.NORMAL) {
			return false;
		}

		final ReferenceItem choice2 = repoContext.getFileOptions().getSingleRef();
		if (choice2 == null) {
			return false;
		}

		final CommitRef3 ref = choice2.getRef();
		// A tag is always accepted; a branch-like ref is accepted only when it is not the current
		// HEAD, so checking out the current branch is disabled.
		return ref.isTag() || (ref.isBranchLike() && !Objects.equals(repository.getHead(), ref));
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
		final ReferenceItem choice2 = Assertions.requireNotNull(repoContext.getFileOptions().getSingleRef());

		final ActionOptions uiContext = actionContext.getUiContext();
		final RepositoryInfo repository = repoContext.getRepository();
		final CommitRef3 ref = choice2.getRef();

		// canRun guarantees the ref is either a tag or branch-like, so the else branch only ever
		// sees tags.
		if (ref.isBranchLike()) {
			// For branches, determine the branch that we would like to checkout
			checkoutCommit(ref, repository, opener, actionContext, uiContext, getErrorHandler());
		} else {
			Assertions.assertTrue(ref.isTag());

			// For a tag ref, take its commit as checkout target
			checkoutBranchOrCommit(choice2.getNode().getId(), repository, opener, actionContext, options, getErrorHandler());
		}
	}

	/**
	 * The spec decides whether CheckoutCommitCommand lands on a given branch or generates one from
	 * the prefix.
	 */
	static void startCheckout(TempBranchSpec tempBranch, Sha1Digest commit, RepositoryInfo repository,
			ActionContext actionContext, com.miratra.norterex.AppContext appContext, ShellScope context) {
		final CheckoutCommitCommand command = new CheckoutCommitCommand(repository, commit, tempBranch, actionContext.getView(),
				appContext, appContext.getGitSettings(), context);
		actionContext.getWorkspace().registerCommand(command, new OperationName("Checkout"));
	}
}
