/*
 * Menu action named "Integrate Main" that integrates the main branch into the selected feature
 * branch. It resolves the remote for the main and feature branches, then starts an
 * IntegrateOperation with the remote that ensureSameRemote passes to the consumer, using the
 * integration option store. The no-remote flag is shared with IntegrateCompletionHandler, which
 * sets it during resolution.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class IntegrateMainAction extends FeatureAction {
    @NotNull
    private final ActionOptions integrationSteps;

    public IntegrateMainAction(MenuItemNamer menuItemNamer, @NotNull RevisionViewModel viewModel, @NotNull ActionOptions integrationSteps) {
        super("Integrate Main", FlowStage.integrate, menuItemNamer, viewModel);
        this.integrationSteps = integrationSteps;
    }

    @Override
    protected void executeOnFeature(
        @NotNull CommitRef3 featureBranch,
        @NotNull CommitRelation mainBranch,
        @NotNull RepoContext repoContext,
        @NotNull ActionContext services
    ) {
        RepositoryInfo repository = repoContext.getRepository();
        // Fails at once when there is no current head, because the operation needs it as the
        // branch to integrate into.
        RefSnapshot currentHead = Assertions.requireNotNull(repoContext.getCurrentHead());
        BooleanFlag noRemoteFlag = new BooleanFlag();
        RemoteResolver resolver = RemoteResolver.forTarget(
            repoContext, new IntegrateCompletionHandler(this, "Integrate", this.getErrorHandler(), noRemoteFlag), mainBranch.getHead(), featureBranch
        );
        // A null resolver is accepted only when the completion handler flagged that no remote
        // exists; any other failed resolution starts nothing.
        if (resolver != null || noRemoteFlag.getValue()) {
            ensureSameRemote(
                resolver,
                (Consumer<Remote>) (remote) -> new IntegrateOperation(repository, currentHead, mainBranch, services, remote, this.integrationSteps.getOptionStore(), this.getErrorHandler())
                    .integrate()
            );
        }
    }
}
