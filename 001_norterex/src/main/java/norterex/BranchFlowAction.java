package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu action which ensures a valid, configured Git Flow environment
 * and opens one of the <code>BranchNameDialog</code> subclasses for interacting
 * with the user, building on the specialised behaviour provided by these
 * subclasses when running the action.
 */
abstract class BranchFlowAction extends RepositoryActionBase {
    final ObjectHolder nameSource = new ObjectHolder();
    private final boolean allowUnconfigured;
    private final boolean alwaysAvailable;

    abstract protected boolean isEligible(BranchesViewSelection selection);

    abstract protected Pair computeNames(@NotNull Repository4 store, @NotNull GitFlowConfig config);

    abstract protected BranchNameDialog createFlowDialog(final Set existingNames, final ObjectHolder nameSource, String defaultName,
                                                        @Nullable final List branches, GitFlowConfig config, GitConfig gitConfig, boolean isEnabled,
                                                        WindowPlacementProvider placementProvider, ShellScope shellScope);

    abstract protected String refreshView();

    protected BranchFlowAction(final ActionContext2 context, final ActionOptions options,
                               boolean allowUnconfigured, boolean alwaysAvailable) {
        super(context, options);
        this.allowUnconfigured = allowUnconfigured;
        this.alwaysAvailable = alwaysAvailable;
    }

    /**
     * For the flow actions to be valid the repository must have a branch
     * and there must be a Git Flow configuration, which has to be complete
     * unless unconfigured setups are allowed.
     */
    @Override
    public final boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        RepositoryInfo model = context.getRepository();

        if (! hasBranch(model)) {
            return false;
        }

        GitFlowConfig config = model.getFlowConfig();

        if (config == null) {
            return false;
        }

        // An incomplete Git Flow configuration is accepted only when unconfigured setups are
        // allowed.
        return this.allowUnconfigured || ! config.isIncomplete();
    }

    /**
     * Available either always or, otherwise, depending on the selection
     * as decided by concrete subclasses.
     */
    @Override
    public final boolean isAvailableFor(@NotNull RepositoryActionContext context) {
        // When not always available, the subclass decides from the current selection.
        return this.alwaysAvailable || this.isEligible(context.getBranchNode());
    }

    /**
     * Opens the dialog created by {@link #createFlowDialog}.
     *
     * @param context the repository context menu was invoked on
     */
    @Override
    public final void runFor(@NotNull RepositoryActionContext context) {
        this.runWith(context, (model, startBranches, nameSource, title, branches,
                               config, gitConfig, enabled, provider, shellScope) -> {
            return this.createFlowDialog(startBranches, nameSource, title, branches,
                    config, gitConfig, enabled, provider, shellScope);
        });
    }

    /**
     * The dialog is not created here; the scheduled task builds it once the repository state is
     * checked.
     */
    protected final void runWith(@NotNull RepositoryActionContext context, @NotNull BranchNameDialogFactory dialogFactory) {
        Set branches = context.getRepositories();
        ScopedOperation operation = new FlowDialogTask(this, branches, this.repositoryModel, context, dialogFactory);
        operation.schedule();
    }
}
