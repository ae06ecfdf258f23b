/*
 * Bundles what provider pages share for one chosen provider: the provider, the live list it
 * belongs to, a copy of that list taken at construction, the hosting-provider entry looked up by
 * the provider's name, password storage, the registry and an executor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ProviderHandle {
    public final ProviderStore provider;
    public final HostingProvider repoAccess;
    public final List providers;
    public final List providerSnapshot;
    public final PasswordStore authenticator;
    public final HostingProviders registry;
    public final Executor executor;

    public ProviderHandle(ProviderStore provider, List providers, PasswordStore credentialsProvider, HostingProviders registry, Executor executor) {
        // Construction requires the provider to already be in the list.
        Assertions.assertTrue(providers.contains(provider));
        this.provider = provider;
        this.providers = providers;
        this.repoAccess = HostingProviders.getProviderById(provider.getName());
        // A separate ArrayList, so later changes to providers do not show up in this copy.
        this.providerSnapshot = new ArrayList(providers);
        this.authenticator = credentialsProvider;
        this.registry = registry;
        this.executor = executor;
    }
}
