/*
 * Single-repository operation that checks out a local branch, optionally merging its tracked
 * branch first. runOnRepository wraps itself in a CheckoutStep and runs it through
 * SubmodulesUpdater with OnOffAlways.on, then returns the post-checkout hook's EdtTask, or null
 * when no hook is set. CheckoutStep reads the package-private fields directly, while the private
 * ones go only to the updater and the hook.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalBranchCheckoutOperation extends SingleRepositoryOperation {

    /**
     * Package-private so CheckoutStep can read the branch, merge flag, stash settings, change
     * checker and scope.
     */
    final CommitRef3 branch;
    final boolean mergeTrackedBranch;
    final GlobalStashSettingsProvider context;
    private final OperationHost checkoutOptions;
    private final ExecutorProvider checkoutHandler;
    final ChangeChecker changeChecker;
    private final PostCheckoutHook postCheckoutHook;
    final ShellScope progressMonitor;

    public LocalBranchCheckoutOperation(RepoPaths treeData, CommitRef3 branch,
                           boolean mergeTrackedBranch, @NotNull GlobalStashSettingsProvider context, @NotNull OperationHost checkoutOptions,
                           @NotNull ExecutorProvider checkoutHandler, @NotNull ChangeChecker changeChecker,
                           @Nullable PostCheckoutHook postCheckoutHook, @NotNull ShellScope progressMonitor) {
        super(treeData);
        this.branch = branch;
        this.mergeTrackedBranch = mergeTrackedBranch;
        this.context = context;
        this.checkoutOptions = checkoutOptions;
        this.checkoutHandler = checkoutHandler;
        this.changeChecker = changeChecker;
        this.postCheckoutHook = postCheckoutHook;
        this.progressMonitor = progressMonitor;
    }

    @Nullable
    @Override
    protected EdtTask runOnRepository(@NotNull final TaskContext side, @NotNull final RepositoryClient client,
                                      @NotNull final CommandOutputSink output, @NotNull RepositoryChangeListener listener,
                                      @NotNull ProgressSink monitor, @NotNull Flag progressMonitor2)
        throws GitException {
        OperationsLog.debug("Check out branch " + side + " (branch=" + branch + ";mergeTrackedBranch=" + mergeTrackedBranch + ")");

        SubmodulesUpdater.runUpdate(new CheckoutStep(this, client, output, side), OnOffAlways.on,
                client, checkoutOptions, checkoutHandler, output, listener, monitor, progressMonitor2);

        // Reached only after runUpdate returns without throwing GitException.
        if (postCheckoutHook != null) {
            return postCheckoutHook.postCheckout(branch, client);
        }
        return null;
    }
}
