/*
 * Receives the callbacks of one repository query and applies them to the selector on the UI
 * thread. onStart and onEnd set and clear a system cursor on the shell. onResult and onComplete
 * both go through applyListing, with onComplete passing a result built from an empty list. A
 * listing is dropped when the runner's current listener is no longer this instance, so only the
 * latest query changes the selector.
 */
package norterex;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.graphics.Cursor;
import org.jetbrains.annotations.Nullable;

class RepositoryListing implements QueryListener {
    final ProviderStore repository;
    final Function filter;
    final QueryRunnableRunner owner;

    RepositoryListing(QueryRunnableRunner owner, ProviderStore repository, Function filter) {
        this.owner = owner;
        this.repository = repository;
        this.filter = filter;
    }

    @Override // norterex.QueryListener
    public void onStart() {
        DisplayManager.syncExec(() -> {
            setControlCursor(DisplayManager.getSystemCursor(1));
        }, this.owner.handler);
    }

    @Override // norterex.QueryListener
    public void onResult(AuthorizationResult result, Runnable select) {
        applyListing(result, select);
    }

    @Override // norterex.QueryListener
    public void onComplete() {
        // Completion applies a result built from an empty list, replacing what the selector
        // showed.
        applyListing(new AuthorizationResult(List.of()), null);
    }

    @Override // norterex.QueryListener
    public void onEnd() {
        DisplayManager.syncExec(() -> {
            setControlCursor(null);
        }, this.owner.handler);
    }

    private void applyListing(AuthorizationResult listing, @Nullable Runnable select) {
        ProviderStore repository = this.repository;
        Function filter = this.filter;
        DisplayManager.syncExec(() -> {
            // This is an identity check against the runner's current listener: results from a
            // superseded query are logged and discarded instead of overwriting newer ones.
            if (this.owner.listener != this) {
                QueryRunnableRunner.log.warn("Ignoring outdated repository listing for " + repository.asInfo().getName() + " (" + repository.getId() + ")");
                return;
            }
            // The optional select callback runs before the listing is applied, and only for the
            // current listener.
            if (select != null) {
                select.run();
            }
            // The filter decides per store whether the listing reaches the selector; when it
            // returns false, select has still run.
            if (((Boolean) filter.apply(repository)).booleanValue()) {
                this.owner.provider.setSelection(listing);
            }
        }, this.owner.handler.getShell());
    }

    private void setControlCursor(@Nullable Cursor cursor) {
        this.owner.handler.getShell().setCursor(cursor);
    }
}
