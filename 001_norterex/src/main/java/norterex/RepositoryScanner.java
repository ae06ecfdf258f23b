/*
 * Action that launches a repository search dialog. execute reads the current RepositoryLocator and
 * ReviewStorage from RepositoryHistory and calls start. start creates a RepositorySearchDialog and
 * shows it with a ScanTask bound to the same locator and consumer.
 */
package norterex;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class RepositoryScanner extends FilterBase<StateTrackingView>
{
    /**
     * Schedules the dialog with a ScanTask; the consumer receives the result set only when the
     * source already knows repositories.
     */
    public static void start( final RepositoryLocator source,
            ReviewStorage detector, final Executor executor,
            final WindowPlacementProvider parent, final ShellScope scope,
            final Consumer consumer )
    {
        final RepositorySearchDialog scanner = new RepositorySearchDialog( source,
                detector, executor, parent, scope );
        ScanTask done = new ScanTask( scanner, source, consumer );
        scanner.show( done );
    }

    private final RepoTreePanel project;

    private final RepositoryHistory settings;

    private final Executor executor;

    private final WindowPlacementProvider handler;

    private final ShellScope callback;

    public RepositoryScanner( @NotNull RepoTreePanel project,
            @NotNull StateTrackingView view,
            @NotNull RepositoryHistory settings, @NotNull Executor executor,
            @NotNull WindowPlacementProvider handler,
            @NotNull ShellScope callback )
    {
        super( view );

        this.project = project;
        this.settings = settings;
        this.executor = executor;
        this.handler = handler;
        this.callback = callback;

        initialize();
    }

    @Override
    protected boolean accepts( @NotNull StateTrackingView view )
    {
        // Offered for every view, whatever its state.
        return true;
    }

    @Override
    protected void execute( @NotNull StateTrackingView view )
    {
        // The locator and storage are fetched on each run rather than kept in fields, so a later
        // change in RepositoryHistory is picked up.
        RepositoryLocator source = settings.getRepositoryLocator();
        ReviewStorage detector = settings.getReviewStorage();
        // The consumer receives the set that ScanTask builds and selects those nodes in the
        // repository tree panel.
        start( source, detector, executor, handler, callback, ( Consumer<Set> ) items -> project.selectItems( items ) );
    }
}
