/*
 * Continues an interrupted rebase, cherry-pick or revert. isContinuable decides availability from
 * the repository state, and continueRebase re-checks head and state before registering either a
 * rebase handler or a generic state operation. doContinue runs the repository side: it resumes a
 * cherry-pick when there are changes or the cherry-pick is already committed, and otherwise
 * continues the rebase only when no local changes remain.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseContinueAction extends RepositoryActionBase
{
    private static final Logger2 LOG = Log.getLogger("norterex.rebase.continue");

    private final boolean editAll;
    private final @Nullable WorkTreeCommitAction target;

    /**
     * A null repository is never continuable. With editAll only a rebase whose head reader reports
     * edit-all qualifies; otherwise rebasing, cherry-picking and reverting all do.
     */
    public static boolean isContinuable( @Nullable RepositoryInfo repository, boolean editAll )
    {
        if( repository == null )
            return false;

        RepositoryState state = repository.getRepoState();
        if( editAll )
        {
            HeadReader headState = repository.getHeadReader();
            return state == RepositoryState.REBASING
                && headState != null && headState.isEditAll();
        }
        return state == RepositoryState.REBASING
            || state == RepositoryState.CHERRY_PICKING
            || state == RepositoryState.REVERTING;
    }

    public static void continueRebase( RepositoryInfo repository, boolean editAll,
        @Nullable WorkTreeCommitAction target, ActionContext3 context, ActionOptions commandHandler )
    {
        ShellScope conflictHandler = context.getShellScope();

        // Returns without registering anything if either check fails.
        if( !RepositoryActionBase.checkHeadValid( repository, "Continue", conflictHandler ) )
            return;

        if( !RepositoryActionBase.checkNotEmpty( repository, "Continue", conflictHandler ) )
            return;

        RepositoryState state = repository.getRepoState();
        // The state may have changed since the action was enabled, so a missing head reader, or an
        // edit-all request the rebase no longer supports, shows a refresh warning and stops.
        if( state == RepositoryState.REBASING )
        {
            HeadReader head = repository.getHeadReader();
            if( head == null )
            {
                MessageDialogs.showWarningLater( "sgRebaseContinue", "Continue",
                    "The rebasing state has changed unexpectedly.",
                    "Please refresh.",
                    false, conflictHandler );
                LOG.warn( "No rebase state" );
                return;
            }
            if( editAll && !head.isEditAll() )
            {
                MessageDialogs.showWarningLater( "sgRebaseContinue", "Continue",
                    "The rebasing state has changed unexpectedly.",
                    "Please refresh.",
                    false, conflictHandler );
                LOG.warn( "Step, but no edit all command." );
                return;
            }
            new RebaseContinueHandler( repository, editAll, context, commandHandler, target ).register();
        }
        else
        {
            // Cherry-pick, revert and any other state go through a RebaseStateOperation registered
            // under the name Continue.
            context.getCommandContext().registerCommand( new RebaseStateOperation( repository, state ), new OperationName( "Continue" ) );
        }
    }

    public RebaseContinueAction( boolean editAll, @Nullable WorkTreeCommitAction target,
        ActionContext2 env, ActionOptions cmdHandler )
    {
        super( env, cmdHandler );
        this.editAll = editAll;
        this.target = target;
    }

    @Override
    public boolean isEnabledFor( @NotNull RepositoryActionContext event )
    {
        return isContinuable( event.getRepository(), editAll );
    }

    @Override
    public void runFor( @NotNull RepositoryActionContext event )
    {
        // requireNotNull relies on the action being enabled, which isContinuable allows only for a
        // non-null repository.
        continueRebase( Assertions.requireNotNull( event.getRepository() ), editAll, target,
            repositoryModel, repositorySettings );
    }

    static void doContinue( @NotNull RepositoryClient env,
            @NotNull CommandOutputSink operationCtx, @NotNull Flag monitor )
        throws GitException
    {
        Repository6 historyReader = env.openRepository();

        OperationInProgress rebaseState = historyReader.getRepositoryState();
        StatusScanner scanner = StatusScanner.create( historyReader );
        // Changes found by the status scanner, or a cherry-pick already committed, lead to
        // resuming the cherry-pick instead of continuing a rebase.
        if( scanner.hasChanges() || rebaseState == OperationInProgress.CHERRY_PICKING_COMMITTED )
        {
            env.createCherryPickCommand().resume( operationCtx.getMonitor() );
        }
        else
        {
            WorkTreeCommand helper = env.createWorkTreeCommand();

            // continuing requires that no unstaged local changes are left
            List<FsPath> localChanges = helper.getStatus( false, false, monitor );

            int count = localChanges.size();
            // Any path returned by the status call aborts before the rebase is continued.
            if( count > 0 )
                throw new GitException( "You need to stage all local changes that should be part of the commit." );
            env.createRebaseCommand().continueRebase( operationCtx.getMonitor(), false );
        }
    }
}
