package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Continues a cherry-pick, revert or similar operation of one repository in the background; a
 * rebase goes through RebaseContinueHandler instead.
 */
final class RebaseStateOperation extends SingleRepositoryOperation
{
    private static final Logger2 LOG = Log.getLogger( "norterex.rebase" );

    private final RepositoryState state;

    RebaseStateOperation( @NotNull RepoPaths repository, @Nullable RepositoryState state )
    {
        super( repository );
        this.state = state;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository( @NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output,
            @NotNull RepositoryChangeListener changePort, @NotNull ProgressSink monitor, @NotNull Flag cancel ) throws GitException
    {
        LOG.info( "Continue " + state + " in " + context + "." );
        RebaseContinueAction.doContinue( client, output, cancel );
        return null;
    }
}
