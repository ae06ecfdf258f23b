package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the add-provider page and, once it completes, registers the new provider and announces the
 * change.
 */
class HostingProvidersSettingsPage extends BlockingRunner<AddHostingProviderPage, Repository2> {
    final HostingProvider hostingProvider;
    final ConfigStore providerStore;
    final TokenStore providerSettings;
    final CredentialsGenerator context;

    HostingProvidersSettingsPage(CredentialsGenerator context, HostingProvider hostingProvider, ConfigStore providerStore, TokenStore providerSettings) {
        this.context = context;
        this.hostingProvider = hostingProvider;
        this.providerStore = providerStore;
        this.providerSettings = providerSettings;
    }

    @Override
    @NotNull
    protected AddHostingProviderPage createController() {
        // Passes an empty set, so the page starts with no existing entries to exclude or
        // preselect.
        return new AddHostingProviderPage(
            Set.of(),
            this.hostingProvider,
            this.providerStore,
            this.providerSettings,
            this.context.environment.getServices(),
            this.context.parent
        );
    }

    @Override
    @NotNull
    protected Repository2 loadProviders(@NotNull AddHostingProviderPage page) {
        Repository2 provider = page.getProvider();
        this.context.registry.add(provider);
        this.context.environment.getSettingsNotifier().fireChanged("settings.preferences.hostingProviders");
        return provider;
    }
}
