/*
 * Background operation that writes a cached provider's configuration through a hosting provider,
 * reporting progress to the given monitor. When the write succeeds, it returns a follow-up task
 * that passes the settings to the callback.
 */
package norterex;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AccountLoadTask extends ContextOperation {

    private final HostingProvider provider2;
    private final CachedProvider settings;
    private final Consumer callback;

    public AccountLoadTask(@NotNull final HostingProvider accountValidator, @NotNull final CachedProvider settings, @NotNull final Consumer callback, @NotNull final EdtExecutor executor) {
        super(executor);
        this.provider2 = accountValidator;
        this.settings = settings;
        this.callback = callback;
    }

    @Nullable
    @Override
    protected EdtTask runWithMonitor(@NotNull final ProgressSink monitor, @NotNull final Flag cancelFlag, @NotNull final ShellScope environment) throws GitException {
        monitor.setProgress(0L, 0L);
        try {
            if (false) {
                throw (JsonCancelledException) null;
            }
            this.provider2.writeConfiguration(this.settings, monitor, environment);
        }
        catch (IOException e2) {
            // I/O failures are rethrown as the operation's declared GitException, with the
            // original exception kept as the cause.
            throw new GitException((Throwable)e2);
        }
        catch (JsonCancelledException e) {
            // A cancelled write is logged and returns no follow-up task, so the callback is not
            // called in that case.
            LOG.error(e.getMessage(), (Throwable)e);
            return null;
        }
        // On success the follow-up task hands the same settings object to the callback and ignores
        // its shell scope argument.
        return (EdtTask)(shellScope -> this.callback.accept(this.settings));
    }
}
