/*
 * Merge action for a log window selection that merges directly when the selection yields a single
 * ref, and otherwise defers to a MergeCondition built from the same merge actions, context and
 * options. The generic entry points cast their argument to LogWindowSelection and forward to
 * isMergeAvailable, isMergeHidden and openMergeLog. Each of these first calls findMergeRef, and a
 * found ref decides the answer without consulting the delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogMergeAction extends PathActionBase {
    private final MergeCondition delegate;
	private final ActionOptions options;
	private final MergeActions mergeActions;

	public LogMergeAction(MergeActions mergeActions, LogWindowSelection selection, ActionContext2 context, ActionOptions options) {
        super(selection);
        this.options = options;
        this.mergeActions = mergeActions;
        this.delegate = new MergeCondition(this.mergeActions, context, options);

		// init runs last, after every field, including delegate, has been assigned.
		init();
    }

    protected boolean isMergeAvailable(@NotNull LogWindowSelection selection) {
        // Without a branch the action is disabled even when a single ref is selected.
        if (!RepositoryActionBase.hasBranch(selection.getRepository(true))) {
            return false;
        }
        RefNodeInfo found = findMergeRef(selection);
        if (found != null) {
            return true;
        }
        return delegate.isEnabledFor(selection);
    }

    /** @see #findMergeRef(LogWindowSelection) */
	protected boolean isMergeHidden(@NotNull LogWindowSelection selection) {
        // Unlike isMergeAvailable, there is no branch check here, so a found ref alone returns
        // true.
        RefNodeInfo found = findMergeRef(selection);
        if (found != null) {
            return true;
        }
        return delegate.isAvailableFor(selection);
    }

    protected void openMergeLog(@NotNull LogWindowSelection selection) {
        RepositoryInfo repo = selection.getRepository(true);
        RefNodeInfo found = findMergeRef(selection);
        // A missing repository or ref hands the whole operation to the delegate.
        if (repo == null || found == null) {
            delegate.runFor(selection);
            return;
        }

        // The found ref must carry a commit id; Assertions.requireNotNull checks this.
        Sha1Digest sha1 = Assertions.requireNotNull(found.getCommitId());
        NamedRef2 commitId = MergeHelper.getMergeTarget(found);
        mergeActions.mergeRevisions(repo, sha1, commitId, found.getBranchState(), OutputPatterns.forConflicts("git.merge.log", options.getValue()));
    }

    /** @see #isMergeHidden(LogWindowSelection) */
    @Nullable
    private RefNodeInfo findMergeRef(@NotNull LogWindowSelection targetPredicate) {
        return targetPredicate.findSingle(false, true);
    }
    
  // --Delegating-Methods-List-Start--

	@Override
    protected boolean doAccept(@NotNull CommandAwareComponent target) {
	   // The generic entry points cast to LogWindowSelection, so they accept only that selection
	   // type.
	   return this.isMergeAvailable( (LogWindowSelection)target );
	}
    
	@Override
	protected boolean isAvailable(@NotNull Object target) {
	   return this.isMergeHidden( (LogWindowSelection)target );
	}

    @Override
    protected void execute(@NotNull Object selection) {
        this.openMergeLog( (LogWindowSelection)selection );
    }

  // --Delegating-Methods-List-End--

}
