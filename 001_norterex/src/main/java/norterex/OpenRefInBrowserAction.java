/*
 * Opens a pull request, a remote branch or a pushed commit in a web browser: findTarget picks one
 * from the selection and execute turns it into a URL. useHead selects the source, either the
 * commit tree's pull request, branch and first commit, or the single stash or ref in the file
 * options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenRefInBrowserAction extends AbstractBranchAction {

	private final boolean useHead;

	public OpenRefInBrowserAction(RevisionViewModel cmds, boolean useHead) {
		super(cmds);
		this.useHead = useHead;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext detail) {
		if (!RepoContext.isCommittable(state)) {
			return false;
		}
		if (findTarget(state) == null) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean isEnabledFor(@NotNull RepoContext state, @Nullable ActionContext provider) {
		if (!RepoContext.isCommittable(state)) {
			return false;
		}
		// Stays enabled while anything is selected in the file options, even when no target
		// resolves; canRun still refuses in that case.
		if (!state.getFileOptions().hasSelection() && findTarget(state) == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void execute(@NotNull RepoContext state, @NotNull ActionContext detail) {
		NullableTriple<PullRequestItem, CommitRef3, Sha1Digest> key = Assertions.requireNotNull(
				findTarget(state)
		);
		PullRequestTimeline info = state.getRepoInfo();
		String url;
		// The triple from findTarget has only one non-null slot. A pull request opens its record
		// name as the URL, a digest opens its local ref URL, and a branch opens its remote ref
		// URL.
		if (key.first != null) {
			url = key.first.getRecord().getName();
		} else if (key.third != null) {
			url = info.getSummary()
					.localRefFor(key.third)
					.toString();
		} else {
			if (key.second == null) {
				throw new BugException();
			}
			url = info.getSummary()
					.remoteRefFor(key.second)
					.toString();
		}
		BrowserLauncher.open(url);
	}

	private @Nullable NullableTriple<PullRequestItem, CommitRef3, Sha1Digest> findTarget(@NotNull RepoContext state) {
		if (useHead) {
			CommitListState treeOptions = state.getTreeOptions();
			BranchState bEntry = treeOptions.getSelection();
			PullRequestItem template = state.getTreeOptions().getPullRequestItem();
			CommitNode entry = treeOptions.firstCommit();
			// Only a pushed first commit yields a digest.
			Sha1Digest sha = entry != null && entry.getKind() == PushState.pushed
					? entry.getCommitId()
					: null;
			// Priority order: a pull request item, then the selected branch's tracked branch if it
			// has a remote, then the branch itself if it has a remote. A selected branch with
			// neither gives null instead of falling back to the commit digest, which is used only
			// when no branch is selected.
			return template != null
					? new NullableTriple<>(template, null, null)
					: bEntry != null
					? bEntry.getTrackedBranch() != null
					&& bEntry.getTrackedBranch().hasRemote()
							? new NullableTriple<>(
									null, bEntry.getTrackedBranch(), null
					)
							: bEntry.getBranch() != null
							&& bEntry.getBranch().hasRemote()
							? new NullableTriple<>(
											null, bEntry.getBranch(), null
							)
					: null
					: entry != null
					? sha != null
							? new NullableTriple<>(null, null, sha)
					: null
					: null;

		} else {
			PullRequestItem item = state.getFileOptions().getSingleStash();
			if (item != null) {
				return new NullableTriple<>(item, null, null);
			}

			ReferenceItem ref = state.getFileOptions().getSingleRef();
			if (ref == null) {
				return null;
			}
			CommitRef3 base = ref.getRef();
			// A ref that has no remote is usable only through a review's requested branch, and
			// that branch must itself have a remote.
			if (base.hasRemote()) {
				return new NullableTriple<>(null, base, null);
			} else if (ref instanceof PullRequestReview review) {
				CommitRef3 requestedBranch = review.getRequestedBranch();
				if (requestedBranch != null && requestedBranch.hasRemote()) {
					return new NullableTriple<>(null, requestedBranch, null);
				} else {
					return null;
				}
			}
			return null;
		}
	}
}
