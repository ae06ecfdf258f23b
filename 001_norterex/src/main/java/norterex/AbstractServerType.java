/*
 * Base provider for Azure DevOps hosting accounts: it keeps the proxy settings, server info and
 * fingerprint store given at construction and passes them to each editor, connection and account
 * object it creates. The interface methods that take general provider types cast their arguments
 * to the concrete account types and delegate to matching helpers, so callers must pass
 * ClientAccount, ClientAccountStore or AccountView instances. Subclasses supply the name, the
 * label and the editor through createEditorImpl. Listing repositories must run off the SWT thread.
 * It collects repositories from every organization, or from a single empty-named one when the
 * account has a root URL.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import lombok.SneakyThrows;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractServerType implements HostingProvider {
    private final ProxySettings settings;
    final HasLicenseType serverInfo;
    private final FingerprintStore transport;

    /**
     * Subclass hook behind createTask; it receives the stored server info, proxy settings and
     * fingerprint store along with the per-call context, executor and monitor.
     */
    @NotNull
    protected abstract HostingAccountEditor createEditorImpl(@Nullable ProviderEditContext providerSettings, HasLicenseType serverInfo, ProxySettings proxySettings, @NotNull Executor executor, FingerprintStore transport, @NotNull ShellScope monitor);

    protected AbstractServerType(@NotNull ProxySettings settings, @NotNull HasLicenseType serverInfo, @NotNull FingerprintStore transport) {
        this.settings = settings;
        this.serverInfo = serverInfo;
        this.transport = transport;
    }

    @NotNull
    public String describe(@NotNull ClientAccount account) {
        // The account is not consulted, so every account gets the same display label.
        return this.getLabel(true);
    }

    @Override
    @NotNull
    public HostingAccountEditor createTask(@Nullable ProviderEditContext settings, @NotNull Collection other, @NotNull Executor executor, @NotNull ShellScope monitor) {
        // The collection argument is not passed on; only the edit context, executor and monitor
        // change from call to call.
        return this.createEditorImpl(settings, this.serverInfo, this.settings, executor, this.transport, monitor);
    }

    @Nullable
    public HostingProviderSetup resolveTask(@NotNull ClientAccountStore store, @NotNull PasswordStore context, @NotNull HostingProviders providers) {
        // No setup action is offered, so createContextAction also yields null for every provider.
        return null;
    }

    public void loadRepositories(@NotNull ClientAccount account, @NotNull TextSink sink, @NotNull ShellScope monitor) throws IOException, GitException {
        // Throws when called on the UI thread, because listing makes requests through
        // AzureDevOpsApi.
        DisplayManager.checkNotSwtThread();
        this.listRepositories(account, monitor, AzureDevOpsConfig.createSiteLocation(account, this.serverInfo));
    }

    @Override
    @NotNull
    public HostingProviderAuthenticator createPanel(@NotNull ShellScope monitor) {
        return new OnlineSettingsPanel(this, monitor);
    }

    public void notifyLocation(@NotNull ClientAccountStore store, @NotNull ValueSink sink) {
        // A missing root URL becomes a null path rather than the text "null", because
        // Objects.toString is given null as the default.
        sink.setPath(Objects.toString(store.getRootUrl(), null));
    }

    @Override
    @NotNull
    public ClientAccount createConfiguration(@NotNull Object userId, @NotNull UUID uuid, @NotNull TokenStore tokenStore) {
        return new ClientAccount(userId, uuid, this.getName(), tokenStore);
    }

    @Override
    @NotNull
    public ProviderStore findConfiguration(@NotNull UUID uuid, @NotNull PasswordStore context) {
        return new ClientAccountStore(uuid, null, context, this.getName());
    }

    @Override
    @NotNull
    public ProviderStore loadConfiguration(@NotNull PrefsNode node, @NotNull PasswordStore context) {
        return new ClientAccountStore(ProviderStore.getOrCreateUuid(node), node, context, this.getName());
    }

    public boolean sameAs(@NotNull AccountView lhs, @NotNull AccountView rhs) {
        // Accounts match when the user id and the resolved root URL are both equal; Objects.equals
        // treats null on both sides as equal.
        return Objects.equals(lhs.getUserId(), rhs.getUserId()) && Objects.equals(AccountView.resolveRootUrl(lhs), AccountView.resolveRootUrl(rhs));
    }

    @Override
    public boolean supports(@NotNull ResourceUri uri) {
        return AzureDevOpsConfig.isAzureHost(uri);
    }

    @Override
    @Nullable
    public Image getIcon() {
        return com.miratra.norterex.Icons.getSmallAzureRefreshImage();
    }

    @SneakyThrows
    List listRepositories(@NotNull ClientAccount account, @NotNull final ShellScope monitor, ProviderEndpoint matches) throws IOException {
        // One URL opener and one connection are shared by the API client of every organization
        // below.
        DefaultUrlOpener urlOpener = new DefaultUrlOpener(this.settings, monitor);
        AzureContext azureContext = AzureDevOpsApi.createConnection(account, this.transport, urlOpener, monitor, null);
        List list;
        // Without a root URL, the account state is restored from the fetched user profile and the
        // organizations to scan come from the service.
        if (account.getRootUrl() == null) {
            account.restoreState(AzureDevOpsApi.fetchUserProfile(azureContext.getTokenSource(), this.transport, urlOpener, monitor));
            list = AzureDevOpsApi.listOrganizations(azureContext.getTokenSource(), this.transport, urlOpener, monitor);
        } else {
            // With a root URL, the state is reset to an empty cache key and a single empty
            // organization name is used, so the loop runs once against the given endpoint.
            account.restoreState(new CacheKey("", "", Collections.emptySet()));
            list = Collections.singletonList("");
        }

        // Results from all organizations are appended in listing order; duplicates are not
        // removed.
        List list1 = new ArrayList<>();
        for (String s : (List<String>) list) {
            AzureDevOpsApi api = new AzureDevOpsApi(new CaseInsensitiveKey(s), matches, azureContext, null, urlOpener, this.transport, monitor, null);
            list1.addAll(new RepositoryLister(api).listRepositories());
        }

        return list1;
    }

    @Override
    public boolean hasSameParameters(@NotNull ProviderInfo lhs, @NotNull ProviderInfo rhs) {
        // The casts require AccountView instances; any other ProviderInfo type throws
        // ClassCastException.
        return this.sameAs((AccountView) lhs, (AccountView) rhs);
    }

    @Override
    public void applyTo(@NotNull ProviderStore provider, @NotNull ValueSink sink) {
        this.notifyLocation((ClientAccountStore) provider, sink);
    }

    @Override
    public void writeConfiguration(@NotNull CachedProvider provider, @NotNull TextSink sink, @NotNull ShellScope monitor) throws IOException, GitException {
        this.loadRepositories((ClientAccount) provider, sink, monitor);
    }

    @Override
    public @Nullable HostingProviderSetup createContextAction(@NotNull ProviderStore provider, @NotNull PasswordStore context, @NotNull HostingProviders platforms) {
        return this.resolveTask((ClientAccountStore) provider, context, platforms);
    }

    @Override
    public @NotNull String getConfigLabel(@NotNull CachedProvider provider) {
        return this.describe((ClientAccount) provider);
    }
}
