/*
 * Starts a background loop on the given executor that repeatedly runs a ref refresh of the
 * repository through DisplayManager.syncExec, passing a root-path SubmoduleRef marked RECURSIVE.
 * The action is always applicable, and performOn returns at once when there is no repository
 * state.
 */
package norterex;

import java.util.Collections;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PeriodicRefreshAction extends ContextAwareAction {
    private final RevisionViewModel host;
    private final Executor executor;

    public PeriodicRefreshAction(RevisionViewModel host, Executor executor) {
        super(host);
        this.host = host;
        this.executor = executor;
    }

    @Override
    protected boolean checkApplicable(@NotNull RepoContext selection, @Nullable ActionContext view) {
        return true;
    }

    @Override
    protected void performOn(@NotNull RepoContext selection2, @Nullable ActionContext repoState) {
        if (repoState == null) {
            return;
        }

        // Refreshes the repository every three seconds, skipping while the main shell is gone.
        this.executor.execute(() -> {
            // The loop has no exit condition, so once started it occupies one executor thread for
            // as long as the executor runs it.
            while(true) {
                DisplayManager.syncExec(() -> {
                    // Both boolean flags are true, and the only reference given is the root path
                    // with ChangeType.RECURSIVE.
                    repoState.getRepository().refreshRefs(true, Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.RECURSIVE)), true);
                }, (DisposalCondition)() -> {
                    // Counts as disposed when the shell scope has no shell or its shell is
                    // disposed.
                    Shell shell = this.host.getShellScope().getShell();
                    return shell == null || shell.isDisposed();
                });
                ThreadUtils.sleepSeconds(3.0D);
            }
        });
    }
}
