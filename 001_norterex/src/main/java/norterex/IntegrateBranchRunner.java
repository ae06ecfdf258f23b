/*
 * Starts a git-flow integration of a branch into its base. Background work gathers the base
 * branch, the rebase check result and the rebase mode. It then returns a callback that shows the
 * integration dialog, and confirming that dialog runs IntegrateRunnable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntegrateBranchRunner
{
    final ActionContext3 context;

    final ActionOptions options;

    public IntegrateBranchRunner( @NotNull ActionContext3 actionContext_,
                                   @NotNull ActionOptions actionOptions_ )
    {
        context = actionContext_;
        options = actionOptions_;
    }

    public void runIntegration( RepositoryInfo repo,
                                 CommitRef3 branch_,
                                 @Nullable CommitRef3 integratedCommit_,
                                 @Nullable String branchLabel_ )
    {
        // The status source runs with a client factory, progress sink and cancel flag. The client
        // opened here is closed when the try block ends, so the returned callback runs after that
        // and works from the values computed before it.
        context.getCommandContext().setStatusSource( ( factory_, progressSink_, cancelFlag_, scope_ ) -> {
                    try ( RepositoryClient client = factory_.createClientEnvironment( repo ) ) {
                        Repository6 repository = client.openRepository();
                        GitFlowConfig config = GitFlowConfig.requireFrom( repository );
                        GitConfig gitConfig = GitConfig.forRepository( repository );
                        // noBaseBranch records whether the lookup with true finds nothing, while
                        // the lookup with false is required to yield a base branch.
                        boolean noBaseBranch = config.getBaseBranch( branch_, true ) == null;
                        CommitRef3 baseBranch = Assertions.requireNotNull( config.getBaseBranch( branch_, false ) );
                        String rebaseInfo = RebaseHelper.checkRebasable( branch_, baseBranch,
                                client, options.getPolicy(), context.getChangeFilter(),
                                cancelFlag_ );
                        IntegrationType integrationType = gitConfig.getRebaseMode( branch_, integratedCommit_ );

                        // The callback receives a scope, checks whether git-flow branches exist,
                        // and passes the base branch name without its remote to both the dialog
                        // and the runnable.
                        return ( s_ ) -> {
                            String baseBranchLabel = baseBranch.getNameWithoutRemote();
                            boolean gitFlowEnabled = GitFlowConfig.hasBranchesIn( config, repo.getGitRepo() );
                            FlowIntegrateDialog d = new FlowIntegrateDialog( gitFlowEnabled, rebaseInfo, integrationType == IntegrationType.REBASE, branchLabel_, baseBranchLabel, noBaseBranch, config, s_ );
                            d.show( new IntegrateRunnable( this, d, repo, branch_, s_, baseBranchLabel ) );
                        };
                    }
                } );
    }
}
