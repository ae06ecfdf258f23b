/*
 * Runs Azure DevOps operations by first opening an authenticated pull request session and then
 * handing it to a subclass hook. run casts the repository id and calls execute, which builds the
 * session through createSession with prompting allowed and passes its PullRequestService to
 * applyTo. createSession resolves the Azure account for the selection, loads its credentials,
 * finds the matching account store and wires them into an AzureDevOpsApi. The static lookup
 * helpers share getAzureHosts, which gathers the UUIDs configured under both Azure host keys.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AzureDevOpsTask implements HostingRepositoryTask {
    private final ServiceLocator context;

    /**
     * Subclass hook that performs the single remote operation; it runs only after createSession
     * has succeeded.
     */
    protected abstract void applyTo(@NotNull RepoPaths repoPaths, @NotNull PullRequestService service, @NotNull TouchedProviderListener statusListener)
            throws IOException, GitException;

    public static boolean isConfigured(@NotNull SourceSelection selection, @NotNull ServiceLocator context) {
        // Passes false as the last flag, while findConfiguration passes true; a null result means
        // no Azure configuration matches the query.
        AzureDevOpsConfig config = AzureDevOpsConfig.findConfigs(selection.getQuery(), getAzureHosts(context), false);
        return config != null;
    }

    @Nullable
    public static AzureDevOpsConfig findConfiguration(@NotNull SourceSelection selection, @NotNull ServiceLocator context) {
        return AzureDevOpsConfig.findConfigs(selection.getQuery(), getAzureHosts(context), true);
    }

    @Nullable
    public static AccountView detectAzureSite(@NotNull SourceSelection selection, @NotNull RepoRef repoRef, @NotNull ServiceLocator context) {
        // Searches accounts stored under both Azure host keys, using the same config lookup as
        // findConfiguration.
        ResolvedProvider result = ProviderResolver.resolve(selection, repoRef, context, (query, hosts, bool) -> AzureDevOpsConfig.findConfigs(query, hosts, bool), new String[]{"azure.com", "azure.onPremise"});

        return (AccountView) result.provider;
    }

    @NotNull
    public static Pair createSession(boolean allowPrompt, @NotNull ServiceLocator context, @NotNull SourceSelection selection, @NotNull RepoRef repoRef,
                                     @NotNull ShellScope shell) throws IOException, GitException {
        // A null provider from this lookup is rejected just below with a GitException.
        ResolvedProvider result = ProviderResolver.resolveOrPrompt(selection, repoRef, context, (query, hosts, bool) -> AzureDevOpsConfig.findConfigs(query, hosts, bool), "GitLab", shell, new String[]{"azure.com", "azure.onPremise"});

        AccountView config = (AccountView) result.provider;
        if (config == null) {
            throw new GitException("Azure DevOps configuration could not be detected.");
        } else {
            // The cast assumes every session for an Azure account is an ClientAccount; any other
            // session type fails here with a ClassCastException.
            ClientAccount session = (ClientAccount) context.getSettingsStore().resolveCredentials(config, allowPrompt, shell);
            // The refresh token wins when present; for example, a null refresh token with a manual
            // token set yields the manual token, and both null throws below.
            String password = session.getRefreshToken() != null ? session.getRefreshToken() : session.getManualAccessToken();
            if (password == null) {
                throw new GitException("Azure DevOps credentials are not yet configured.");
            } else {
                // The store is needed by the connection callback below, which writes the session
                // back through updateProvider.
                ClientAccountStore handler = findSite(config, context);
                if (handler == null) {
                    throw new GitException("Could not determine internal setting configuration for the selected Azure site");
                } else {
                    ProviderEndpoint location = AzureDevOpsConfig.createSiteLocation(session, context.getStatusCache());
                    ProxySettings settings = context.getCommandQueue();
                    DefaultUrlOpener opener = new DefaultUrlOpener(settings, shell);
                    AzureContext connectionInfo = AzureDevOpsApi.createConnection(session, context.getSettingsStore(), opener, shell, () -> {
                        context.getSettingsStore().updateProvider(handler, session);
                    });
                    // result.cleanup is handed to the API object, so the resolver's cleanup
                    // travels with the session.
                    AzureDevOpsApi api = new AzureDevOpsApi(repoRef.getOwner2(), location, connectionInfo, repoRef.getLoginName(), opener, context.getOAuthProvider(), shell, result.cleanup);
                    PullRequestService service = new PullRequestService(repoRef, api, session);
                    // The pair holds the service first and the chosen token second; execute reads
                    // only the first.
                    return new Pair(service, password);
                }
            }
        }
    }

    protected AzureDevOpsTask(@NotNull ServiceLocator context) {
        this.context = context;
    }

    public void execute(@NotNull SourceSelection selection, @NotNull RepoRef repo, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener repoManager, @NotNull TouchedProviderListener statusListener, @NotNull ProgressSink monitor, @NotNull Flag canceled, @NotNull ShellScope shell) throws IOException, GitException {
        Pair session = createSession(true, this.context, selection, repo, shell);
        // selection.getSource() supplies the RepoPaths; any IOException or GitException from
        // session setup aborts before applyTo runs.
        this.applyTo(selection.getSource(), (PullRequestService) session.first, statusListener);
    }

    private static Set getAzureHosts(ServiceLocator context) {
        // Union of the provider UUIDs registered under azure.com and azure.onPremise.
        return CollectionUtils.union(new Collection[]{context.getSettingsStore().getUuids("azure.com"), context.getSettingsStore().getUuids("azure.onPremise")});
    }

    // Finds the client account store that has the same owner as the given configuration.
    @Nullable
    private static ClientAccountStore findSite(@NotNull AccountView config, @NotNull ServiceLocator context) {
        // Returns the first configured provider whose owner is identical (compared with ==) to
        // config's owner and that is a ClientAccountStore, or null once the iterator is exhausted.
        Iterator iterator = context.getSettingsStore().getConfiguredProviders().iterator();

        ProviderStore handler;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            handler = (ProviderStore) iterator.next();
        } while (handler.getOwner() != config.getOwner() || !(handler instanceof ClientAccountStore));

        return (ClientAccountStore) handler;
    }

    @Override
    public void run(@NotNull SourceSelection selection, @NotNull RepositoryId repoId, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener repoManager, @NotNull TouchedProviderListener statusListener, @NotNull ProgressSink monitor, @NotNull Flag canceled, @NotNull ShellScope shell) throws IOException, GitException {
        // Fails with ClassCastException unless repoId is a RepoRef.
        this.execute(selection, (RepoRef) repoId, client, output, repoManager, statusListener, monitor, canceled, shell);
    }
}
