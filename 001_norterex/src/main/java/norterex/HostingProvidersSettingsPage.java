/*
 * Runs an AddHostingProviderPage for one hosting provider type. When the page yields a provider,
 * that provider is saved in the registry, a change to the hosting-providers preference is
 * announced, and the provider is returned.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class HostingProvidersSettingsPage extends BlockingRunner {
    final HostingProvider hostingProvider;
    final PasswordStore providerStore;
    final TokenStore providerSettings;
    final CredentialsGenerator context;

    HostingProvidersSettingsPage(CredentialsGenerator context, HostingProvider hostingProvider, PasswordStore providerStore, TokenStore providerSettings) {
        this.context = context;
        this.hostingProvider = hostingProvider;
        this.providerStore = providerStore;
        this.providerSettings = providerSettings;
    }

    @Override
    @NotNull
    protected AddHostingProviderPage createController() {
        return new AddHostingProviderPage(
            Set.of(),
            this.hostingProvider,
            this.providerStore,
            this.providerSettings,
            this.context.environment.getExecutor(),
            this.context.parent
        );
    }

    @Override
    @NotNull
    protected ProviderStore computeResult(@NotNull BaseDialog page) {
        // The cast holds because the page passed in is the one built by createController.
        ProviderStore provider = ((AddHostingProviderPage) page).getProvider();
        this.context.registry.saveProvider(provider);
        // The change notice is sent after the save, so the provider is already stored when it
        // fires.
        this.context.environment.getProxyProvider().notifyChanged("settings.preferences.hostingProviders");
        return provider;
    }
}
