/*
 * Base for background tasks that collect the commits a walk yields from one commit and hand them
 * to a subclass. run opens the repository, resolves the commit and walks, then returns an EdtTask
 * that calls applyResult with the scope that task receives.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitSetTask implements ConfigTask
{
    private final RepoPaths repoSpec;
    private final Sha1Digest filter;

    protected CommitSetTask( @NotNull RepoPaths repoSpec, @NotNull Sha1Digest commit )
    {
        this.repoSpec = repoSpec;
        filter = commit;
    }

    protected abstract void applyResult( Set<? extends Commit> commitSet, ShellScope conflictHandler );

    @Override
    public @Nullable EdtTask run( @NotNull RepositoryClientFactory clientEnvFactory, @NotNull ProgressSink progressMonitor,
        @NotNull Flag monitor, @NotNull ShellScope conflictHandler ) throws GitException
    {
        Set<? extends Commit> reachable;

        // The client environment is closed before the returned task runs, so applyResult gets only
        // the computed set.
        try( RepositoryClient env = clientEnvFactory.createClientEnvironment( repoSpec ) )
        {
            Repository6 repository = env.openRepository();
            Commit2 result = repository.getCommit( filter );
            reachable = CommitDiffWalker.walk( result, false, repository );
        }

        return resolver ->
        {
            applyResult( reachable, resolver );
        };
    }
}
