/*
 * Starts a rebase onto a target picked in the log window. When the selection holds a ref node, the
 * rebase targets that node's commit id and output is filtered for conflicts. Otherwise it targets
 * the ref of the selected branch node with no filter. matchesRebase and isAvailableFor share the
 * rule that a ref node always qualifies, but each falls back to a different RebaseHelper check on
 * the branch node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RebaseHeadToAction extends RebaseActionBase<LogWindowSelection> {
    private final ActionContext3 context;

    public RebaseHeadToAction(@NotNull ActionContext2 context, @NotNull ActionOptions progressFactory) {
        super(context, progressFactory);
        if (context == null) {
            throwNullArgument(0);
        }

        if (progressFactory == null) {
            throwNullArgument(1);
        }

        this.context = context;
    }

    @Override
    protected boolean matchesRebase(@NotNull LogWindowSelection target) {
        if (target == null) {
            throwNullArgument(2);
        }

        if (!target.hasNode(true)) {
            return false;
        } else {
            RefNodeInfo refNode = target.getRefNode(false);
            // A selected ref node is enough; otherwise the branch node must have a target commit.
            return refNode != null ? true : RebaseHelper.hasTargetCommit(target.getBranchNode());
        }
    }

    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext target) {
        if (target == null) {
            throwNullArgument(3);
        }

        // Throws ClassCastException unless the target is a LogWindowSelection.
        LogWindowSelection commitSelection = (LogWindowSelection)target;
        // No repository means unavailable, before any ref check is made.
        RepositoryInfo repository = commitSelection.getRepositoryOrNull();
        if (repository == null) {
            return false;
        }
        RefNodeInfo refNode = commitSelection.getRefNode(false);
        if (refNode != null) {
            return true;
        }
        // Without a ref node, availability is whatever isRebaseBlocked reports for the branch node
        // and repository.
        return RebaseHelper.isRebaseBlocked(commitSelection.getBranchNode(), repository);
    }

    @Override
    protected void performRebase(@NotNull RepositoryInfo repository, @NotNull LogWindowSelection target) {
        if (repository == null) {
            throwNullArgument(4);
        }

        if (target == null) {
            throwNullArgument(5);
        }

        RefNodeInfo refNode = target.getRefNode(false);
        OutputPatterns filter;
        if (refNode != null) {
            Sha1Digest commit = refNode.getCommitId();
            // A ref node without a commit id ends the call with no rebase and no error.
            if (commit == null) {
                return;
            }

            // Conflict filtering uses the "git.rebase.log" key and the output kind from the
            // inherited options.
            filter = OutputPatterns.forConflicts("git.rebase.log", this.options.getOutputKind());
            RebaseHelper.rebaseCommit(commit, repository, this.context, this.options, filter);
        } else {
            filter = null;
            // Here the repository comes from target.getRepository(true) through
            // Assertions.requireNotNull, not from the repository parameter.
            RebaseHelper.rebaseCommit(target.getBranchNode().requireRef().getRepository(), Assertions.requireNotNull(target.getRepository(true)), this.context, this.options, filter);
        }

    }

    // Reports a violated @NotNull contract.
    private static void throwNullArgument(int i) {
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[1];
        switch (i) {
            case 1:
            case 5:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        String s = String.format(format, args);
        throw new IllegalArgumentException(s);
    }
}
