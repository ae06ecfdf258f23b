/*
 * Opens a log window for a selected submodule. In the working-tree view it logs the selected
 * entry, at the link's source ref when the link is not recursive. In the graph view it logs the
 * submodule commit recorded in the selected node's index change, anchored at the single selected
 * branch when that branch points at the same commit.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleLogAction extends AbstractCommitAction {

	private final LogWindowOpener store;

	public SubmoduleLogAction(@NotNull LogWindowOpener store, RevisionViewModel cmds) {
		super(cmds);
		this.store = store;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext detail) {
		// The view mode decides which selection is checked, and execute branches on the same test.
		if (state.getMode() == ViewSection.wt) {
			return state.getCommitOptions().isSubmoduleSelected();
		} else {
			return state.getGraphOptions().isSubmoduleSelected();
		}
	}

	@Override
	protected void execute(@NotNull RepoContext state, @NotNull ActionContext detail) {
		ActionContext3 executor = detail.getExecutor();
		@NotNull Set commitRefs = getCommitRefs(state.getPrefs());
		if (state.getMode() == ViewSection.wt) {
			RevisionFileEntry cEntry = (RevisionFileEntry) Assertions.requireNotNull(
					state.getCommitOptions().single()
			);
			Target link = cEntry.getLink();
			// A missing or recursive link keeps the entry's own target as the log context.
			FsPath commit = link != null && !link.isRecursive()
					? link.getSourceRef()
					: null;
			TaskContext context = cEntry.getTarget();
			if (commit != null) {
				context = new ChangedEvent(context.getLocation(), commit);
			}
			CommitSelection4 commits = CommitSelection4.create(
					null, null, context.getRefName(), commitRefs
			);
			store.handle(context, commits, executor.getCommandContext(), executor.getEdtExecutor());
		} else {
			BaseCommitNode node = Assertions.requireNotNull(
					state.getGraphOptions().getSelectedNode()
			);
			// The node's index change status is turned into a path and digest pair; the digest
			// must be present.
			final NullablePair<FsPath, Sha1Digest> target
					= SubmoduleNode.toLinkTarget(
							ChangeStatusInfo.fromEntry(node, ResetScope.index)
			);
			final FsPath path = target.first;
			final Sha1Digest digest = Assertions.requireNotNull(target.second);

			PullRequestReviewBase review = state.getFileOptions().getSingleBranch();
			ChangedEvent changes = new ChangedEvent(
					state.getRepository(),
					node.getPath()
			);
			DigestLabel ref = new DigestLabel(digest);
			// The branch anchor is used only when the selected branch's node id equals the
			// submodule digest; otherwise the selection has no anchor.
			CommitRef3 sportRef = review != null && review.getNode().getId().equals(digest)
					? review.getRef()
					: null;
			CommitSelection4 selection = CommitSelection4.create(
					ref,
					sportRef != null ? RefAnchor.of(sportRef) : null,
					path,
					commitRefs
			);
			store.handle(changes, selection, executor.getCommandContext(), executor.getEdtExecutor());
		}
	}

	@Override
	protected boolean isStateAllowed(@Nullable ValidityStatus state) {
		// Bare repositories are also allowed, beyond what the base class accepts.
		return super.isStateAllowed(state) || state == ValidityStatus.BARE;
	}

	@Override
	public @Nullable String getDescription() {
		return getText();
	}

	private static @NotNull Set getCommitRefs(@NotNull CommitRefsProvider prefs) {
		return prefs.createCommitRefs();
	}
}
