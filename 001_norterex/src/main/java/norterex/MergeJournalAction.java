/*
 * Merges the journal's selected commit into the repository. isMergeable requires the commit to be
 * unmerged and resolved. perform re-checks the repository, derives a label from the commit's ref
 * rows, and calls mergeRevisions with conflict patterns keyed "git.journal.merge" and tied to the
 * journal merge confirmation store.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MergeJournalAction extends AbstractRepositoryItem {
	private final MergeActions mergeActions;

	public static boolean isMergeable(GraphCommit commit) {
		return !commit.isMerged() && BranchState2.isResolved(commit.getState(), true);
	}

	public MergeJournalAction(MergeActions mergeActions, BranchNode3 node, ActionContext2 ea,
							  ActionOptions context) {
		super(node, ea, context);
		this.mergeActions = mergeActions;

		initialize();
	}

	@Override
	protected boolean isEnabled(@NotNull CommandAwareComponent model) {
		final BranchNode3 node = (BranchNode3) model;
		if (node.getScopedRepo() == null) {
			return false;
		}

		GraphCommit commit = getMergeJournal(node).getSelectedCommit();
		if (commit == null) {
			return false;
		}

		return isMergeable(commit);
	}

	@Override
	protected void perform(@NotNull Object model) {
		final BranchNode3 node = (BranchNode3) model;
		ScopedRepo repository = Assertions.requireNotNull(node.getScopedRepo());

		ShellScope handler = context.getShellScope();
		// perform stops when checkNotEmptyAndValid returns false.
		if (!RepositoryActionBase.checkNotEmptyAndValid(repository, MergeTexts.getMergeActionLabel(), handler)) {
			return;
		}

		GraphCommit commit = getMergeJournal(node).getSelectedCommit();
		// The selection is read again, since it can differ from the one isEnabled saw.
		if (commit == null) {
			return;
		}

		CommitRef3 localRef = null;
		CommitRef3 remoteRef = null;
		CommitRef3 headRef = null;
		// Later rows overwrite earlier ones, so for each kind of ref the last non-null one wins.
		for (RefDiff row : (List<RefDiff>) commit.getLabels()) {
			RevisionRef ref = (RevisionRef) row.getLocalRef();
			if (ref != null) {
				localRef = ref.getRef();
			}

			ref = (RevisionRef) row.getRemoteRef();
			if (ref != null) {
				remoteRef = ref.getRef();
			}

			ref = (RevisionRef) row.getBaseRef();
			if (ref != null) {
				headRef = ref.getRef();
			}
		}

		Sha1Digest revision = commit.getCommitId();
		// Precedence is local, then remote, then base ref, then a label of the commit id. For
		// example, a commit with only a remote ref and a base ref is labelled by the remote ref.
		NamedRef2 label =
			(localRef != null) ? localRef : ((remoteRef != null) ? remoteRef : (headRef != null ? headRef : new DigestLabel(revision)));
		mergeActions.mergeRevisions(
			repository, revision, label, Assertions.requireNotNull(commit.getState()),
			OutputPatterns.forConflicts("git.journal.merge", options.getJournalMergeConfirmationStore()));
	}

	@NotNull
	private CommitSelection5 getMergeJournal(@NotNull BranchNode3 node) {
		return node.getDiff(true);
	}
}
