/*
 * Runs a commit checkout on the repository session, with temp-branch handling. If a temp branch
 * exists and the spec names no branch, it checks out the commit, moves the temp branch to it and
 * checks that branch out. Otherwise it checks out onto the spec's branch or a newly named one,
 * then deletes the old temp branch. It returns no follow-up EDT task.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CheckoutCommitCommand extends AbstractModeView {
	private final Sha1Digest commit;
	private final TempBranchSpec branchSpec;
	private final OperationHost view;
	private final ExecutorProvider options;
	private final ChangeChecker refs;
	private final ShellScope context;

	public CheckoutCommitCommand(RepoPaths repoPaths, Sha1Digest commit, @NotNull TempBranchSpec branchSpec, @NotNull OperationHost view,
			@NotNull ExecutorProvider options, @NotNull ChangeChecker refs, @NotNull ShellScope context) {
		super(repoPaths);
		this.commit = commit;
		this.branchSpec = branchSpec;
		this.view = view;
		this.options = options;
		this.refs = refs;
		this.context = context;
	}

	@Nullable
	@Override
	protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient session, @NotNull
	CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink sink, @NotNull Flag interruptFlag) throws GitException {
		LOG.info("Check out commit " + context + " (commit=" + commit + ")");

		final DigestLabel target = new DigestLabel(commit);

		// Created before either checkout; both branches below rely on the tempBranch it found.
		TempBranchCleanup tempBranchCleanup = TempBranchCleanup.createFor(session);

		CommitRef3 tempBranch = tempBranchCleanup.tempBranch;
		if (tempBranch != null && branchSpec.branch == null) {
			// Try to move temp-branch
			CheckoutOperation.performCheckout(target, true, null, true, null, context, session, output, listener, "Checkout", null, view,
					options, refs, sink, interruptFlag, this.context);

			// The reflog message names the author email from GitUser.
			session.createRefCommand().updateRef(tempBranch, commit, "Ref changed by " + GitUser.getAuthorEmail(), output.getMonitor());
			session.createGitCheckoutCommand().checkout(tempBranch, null, false, false, false, output.getMonitor(), sink);
		} else {
			// Resolved first, so a naming failure throws GitException before anything is checked
			// out.
			final CommitRef3 checkoutRef = resolveTempBranch(branchSpec, session);
			CheckoutOperation.performCheckout(target, false, checkoutRef, true, null, context, session, output, listener, "Checkout", null, view,
					options, refs, sink, interruptFlag, this.context);
			// Deletion runs only after the checkout onto the new ref has been performed.
			tempBranchCleanup.deleteTempBranch(output.getMonitor());
		}

		return null;
	}

	@NotNull
	private static CommitRef3 resolveTempBranch(@NotNull TempBranchSpec branchSpec, @NotNull RepositoryClient session) throws GitException {
		CommitRef3 branch = branchSpec.branch;
		if (branch != null) {
			return branch;
		} else {
			// Compares names without the remote part, so a remote branch with the same short name
			// also blocks a candidate.
			Set<String> branchNames = ((List<CommitRef3>) RefList.getBranches(session.openRepository())).stream() //
					.map(ref -> ref.getNameWithoutRemote()) //
					.collect(Collectors.toSet());

			// For example, with prefix tmp and branches tmp1 and tmp2 existing, the loop tries
			// tmp1, then tmp2, and picks tmp3.
			for (int i = 1; i < Integer.MAX_VALUE; i++) {
				String candidateName = branchSpec.prefix + i;
				if (!branchNames.contains(candidateName)) {
					branch = CommitRef3.branchRef(candidateName);
					break;
				}
			}

			// Reached only if every number up to Integer.MAX_VALUE - 1 is taken.
			if (branch == null) {
				throw new GitException("Could not auto-create temp branch name");
			}

			CheckoutAction.LOG.info("Auto-creating temp branch '" + branch.getDisplayName() + "'.");
			return branch;
		}
	}
}
