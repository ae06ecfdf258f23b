/*
 * A notification whose text, actions and setup are handed to a NoticeBase delegate, with itself
 * passed along so the delegate can act on it. Dismissing it closes it and records its path and
 * name in the owner's suppressedProblemIds map.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class CredentialHelperNotice extends Notification2 {
    final NoticeBase delegate;

    final boolean forceRefresh;

    final Path path;

    final String name;

    final RepositoryProblemReporter owner;

    CredentialHelperNotice(RepositoryProblemReporter owner, String id, String title, String message, Severity severity, Dispatcher dispatcher, boolean dismissable, NotificationHandler handler, NoticeBase delegate, boolean forceRefresh, Path path, String name) {
        super(id, title, message, severity, dispatcher, dismissable, handler);
        this.owner = owner;
        this.delegate = delegate;
        this.forceRefresh = forceRefresh;
        this.path = path;
        this.name = name;
    }

    @Override
    public void describe(@NotNull ValueSink text, @NotNull ActionSink actions) {
        this.delegate.describe(text, actions, this);
    }

    @Override
    public void handleAction(@NotNull String action) {
        this.delegate.addLink(action, this);
    }

    /**
     * The notification closes with the stored forceRefresh flag first. The map write then runs
     * under a lock on the owner, which serializes it with other code that synchronizes on the same
     * owner.
     */
    @Override
    public void dismiss() {
        close(this.forceRefresh);
        synchronized (this.owner) {
            this.owner.suppressedProblemIds.put(this.path, this.name);
        }
    }

    @Override
    protected void initialize() {
        this.delegate.register(this);
    }
}
