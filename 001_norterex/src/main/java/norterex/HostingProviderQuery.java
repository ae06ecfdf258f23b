/*
 * Loads a hosting provider, tries to authorize against it, and after each failure or unsupported
 * provider opens an edit dialog, looping until authorization succeeds, the user cancels or the
 * dialog yields nothing. The listener gets onStart first and, through the finally block, onEnd on
 * every exit. On success it gets onResult with a callback that stores the provider. onComplete
 * runs only when the loop ends because no further provider was produced.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;

import javax.net.ssl.SSLHandshakeException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProviderQuery implements Runnable {
    private static final Logger2 log = Log.getLogger("norterex.clone.hostingprovider");

    private final QueryListener listener;
    private final ProviderHandle request;
    private final ShellScope context;

    public HostingProviderQuery(QueryListener listener, @NotNull ProviderHandle request, @NotNull ShellScope context) {
        this.listener = listener;
        this.request = request;
        this.context = context;
    }

    @Override
    public void run() {
        this.listener.onStart();

        try {
            // A null initial provider skips the loop and goes straight to onComplete.
            CachedProvider nextProvider = this.request.provider.loadProvider(this.request.authenticator, PasswordPrompts.create(this.context));

            // Ask for changed provider settings until a query succeeds or the user cancels
            while (nextProvider != null) {
                // Stays null for an unsupported provider, so the edit dialog opens with no error
                // text.
                String errorMessage = null;

                if (nextProvider.isSupported()) {
                    this.request.registry.getStatistics().recordInvocation("provider.listRepositories." + this.request.repoAccess.getName());
                    HostingProviderAuthenticator authenticator = this.request.repoAccess.createPanel(this.context);
                    String errorDetails;
                    try {
                        // the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
                        if (false) throw (JsonCancelledException) null;
                        AuthorizationResult result = authenticator.authorize(nextProvider);
                        // Effectively final copy for the lambda, since nextProvider is reassigned
                        // in the loop.
                        CachedProvider provider = nextProvider;
                        // Storing the provider is left to the listener's callback rather than done
                        // here.
                        this.listener.onResult(result, () -> {
                            this.request.provider.setProvider(provider);
                        });
                        // Returning skips onComplete, but the finally block still calls onEnd.
                        return;
                    } catch (IllegalArgumentException e) {
                        log.error(e.getMessage(), e);
                        errorDetails = "HTTP authentication problem. Probably the username/password combination is too long?";
                    } catch (SSLHandshakeException e) {
                        log.error(e.getMessage(), e);
                        MessageDialogs.showError("sgHostingProviderQuerySslFailure", "SSL failure", e.getMessage(), null, false, this.context);
                        errorDetails = e.getMessage();
                    } catch (IOException | GitException e) {
                        log.error(e.getMessage(), e);
                        errorDetails = e.getMessage();
                    } catch (JsonCancelledException e) {
                        log.error(e.getMessage(), e);
                        // Cancellation ends the query without reopening the dialog and without
                        // onComplete.
                        return;
                    }

                    // Example: authenticator name 'Server' and details 'timeout' give "Connection
                    // to 'Server' failed: timeout".
                    errorMessage = "Connection to '" + authenticator.getName() + "' failed: " + errorDetails;
                }

                nextProvider = this.editProvider(nextProvider, errorMessage);
            }

            this.listener.onComplete();
        } finally {
            this.listener.onEnd();
        }

    }

    /**
     * Builds the edit dialog through BlockingLoader, pre-filled with the current provider and
     * error text, and returns its provider; a null dialog ends the caller's loop. The store update
     * and registry save are posted with asyncExec, so they can run after the returned value is
     * already in use.
     */
    private @Nullable CachedProvider editProvider(@NotNull CachedProvider initialValue, @Nullable String errorMessage) {
        HostingProviderEditDialog dialog = (HostingProviderEditDialog) BlockingLoader.getResult(() -> {
            return new HostingProviderEditDialog(this.request.repoAccess, initialValue, this.request.providerSnapshot, errorMessage, this.request.executor, this.context);
        });
        if (dialog == null) {
            return null;
        } else {
            CachedProvider nextProvider = dialog.getProvider();
            DisplayManager.asyncExec(() -> {
                CachedProvider provider = dialog.getProvider();
                this.request.provider.setProvider(provider);
                this.request.registry.saveProviders((Collection)this.request.providers);
            });
            return nextProvider;
        }
    }
}
