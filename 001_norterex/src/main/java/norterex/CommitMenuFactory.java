/*
 * Builds the context-menu actions for commits and branches in the log. Each create method checks
 * its @NotNull arguments, then returns a new Action subclass that receives this factory, a title
 * and the ref, state, node or repository it acts on. The constructor stores six collaborators and
 * derives a seventh, a PushDispatcher, so the actions built here can all reach one shared set of
 * instances through the factory's package-visible fields. Null contract violations go through
 * throwNullArgument, which turns a call-site code into the 0-based position of the offending
 * parameter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitMenuFactory {
    /**
     * Package-visible so the tasks constructed with this factory can read them; all are set once
     * in the constructor and are non-null there.
     */
    final CheckoutController context;
    final BranchPanel settings;
    final MergeActions refs;
    final ActionContext3 gitContext;
    final ActionOptions progress;
    final PushModelFactory commandFactory;
    final PushDispatcher rebaser;

    public CommitMenuFactory(@NotNull CheckoutController context, @NotNull BranchPanel settings, @NotNull MergeActions refHandler, @NotNull ActionContext3 gitContext, @NotNull ActionOptions progress, @NotNull PushModelFactory commandFactory) {
        if (context == null) {
            throwNullArgument(0);
        }

        if (settings == null) {
            throwNullArgument(1);
        }

        if (refHandler == null) {
            throwNullArgument(2);
        }

        if (gitContext == null) {
            throwNullArgument(3);
        }

        if (progress == null) {
            throwNullArgument(4);
        }

        if (commandFactory == null) {
            throwNullArgument(5);
        }

        this.context = context;
        this.settings = settings;
        this.refs = refHandler;
        this.gitContext = gitContext;
        this.progress = progress;
        this.commandFactory = commandFactory;
        // Not passed in: the dispatcher and its PushTargetService are both made from gitContext
        // and progress, so they share those two collaborators with the rest of the factory.
        this.rebaser = new PushDispatcher(gitContext, progress, new PushTargetService(gitContext, progress));
    }

    public Action createCheckout(CommitRef3 ref, @NotNull BranchState2 currentState, RepositoryInfo repoService) {
        if (currentState == null) {
            throwNullArgument(6);
        }

        return new StageCommitJob(this, "Check Out", ref, currentState, repoService);
    }

    public Action createMerge(Sha1Digest scope, CommitRef3 ref, @NotNull BranchState2 currentState, RepositoryInfo repoService) {
        if (currentState == null) {
            throwNullArgument(7);
        }

        Action action = new RepoOperationTask(this, UiStrings.ellipsize("Merge"), scope, ref, currentState, repoService);
        return action;
    }

    @Nullable
    public Action createRefAction(BranchState branch, RepositoryInfo repoService) {
        // Returns null rather than a disabled action when the branch isn't local, so callers must
        // skip a null entry. For a local branch, the action is enabled only if the branch is
        // deletable.
        if (!BranchState.isLocalBranch(branch.getBranch())) {
            return null;
        }

        final Action action = new FastForwardBranchAction(this, MergeTexts.getFastForwardName(), branch, repoService);
        action.setEnabled(branch.isDeletable());
        return action;
    }

    public Action createPush(@NotNull CommitRef3 ref, RepositoryInfo repoService) {
        if (ref == null) {
            throwNullArgument(8);
        }

        return new AddSelectionTask(this, PushStrings.getPushLabel(), repoService, ref);
    }

    public Action createPushTo(@NotNull CommitRef3 ref, RepositoryInfo repoService) {
        if (ref == null) {
            throwNullArgument(9);
        }

        return new RemoveSelectionTask(this, UiStrings.ellipsize("Push To"), repoService, ref);
    }

    public Action createRename(CommitRef3 ref, RepositoryInfo repoService) {
        final OpenCommitTask action = new OpenCommitTask(this, UiStrings.ellipsize("Rename"), ref, repoService);
        // ref must be non-null, since isBranch is called on it; the rename entry stays in the menu
        // but is disabled for a ref that isn't a branch.
        action.setEnabled(ref.isBranch());
        return action;
    }

    @NotNull
    public Action createDeleteAction(@NotNull BranchState branch, RepositoryInfo repoService) {
        if (branch == null) {
            throwNullArgument(10);
        }

        return new SelectAndOpenTask(this, UiStrings.ellipsize("Delete"), branch, repoService);
    }

    @NotNull
    public Action createReset(@Nullable CommitRef3 ref, @NotNull CommitNode leaf, RepositoryInfo repoService) {
        // Only the leaf is checked: ref may be null here, unlike in createRebase.
        if (leaf == null) {
            throwNullArgument(11);
        }

        return new OpenFileTask(this, SubtreeLabels.getSplitLabel(), ref, leaf, repoService);
    }

    @NotNull
    public Action createCherryPick(@NotNull CommitNode leaf, RepositoryInfo repoService) {
        if (leaf == null) {
            throwNullArgument(12);
        }

        return new ShowFileTask(this, SubtreeLabels.getResetLabel(), leaf, repoService);
    }

    @NotNull
    public Action createRebase(@NotNull CommitRef3 ref, @NotNull CommitNode leaf, RepositoryInfo repoService) {
        if (ref == null) {
            throwNullArgument(13);
        }

        if (leaf == null) {
            throwNullArgument(14);
        }

        return new RevertFilesJob(this, SubtreeLabels.getPushLabel(), ref, leaf, repoService);
    }

    public Action createCopyName(CommitRef3 ref) {
        // No argument check: ref is handed to NotifyJob as given.
        return new NotifyJob(this, "Copy Name", ref);
    }

    // Reports a violated @NotNull contract.
    private static void throwNullArgument(int i) {
        // The index is a call-site code from 0 to 14, mapped to the 0-based position of the null
        // parameter. For example, createRebase with a null leaf passes 14, which maps to "1",
        // giving "Argument 1 for @NotNull parameter must not be null".
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[1];
        switch (i) {
            case 1:
            case 6:
            case 11:
            case 14:
                args[0] = "1";
                break;
            case 2:
            case 7:
                args[0] = "2";
                break;
            case 3:
                args[0] = "3";
                break;
            case 4:
                args[0] = "4";
                break;
            case 5:
                args[0] = "5";
                break;
            // Codes 0, 8, 9, 10, 12 and 13 all name the first parameter, as does any other int.
            default:
                args[0] = "0";
        }

        String s = String.format(format, args);
        throw new IllegalArgumentException(s);
    }
}
