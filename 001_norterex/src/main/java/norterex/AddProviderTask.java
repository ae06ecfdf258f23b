/*
 * When its inherited resetCache hook runs, takes the provider built on the add page, saves it
 * through HostingProviders, appends it to the shared list, flags the hosting-providers preference
 * as changed and passes it to the callback.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

class AddProviderTask extends OptionHandler2 {
    final AddHostingProviderPage repository;
    final HostingProviders store;
    final List providers;
    final ChangeRegistry settings;
    final Consumer onAdded;

    AddProviderTask(AddHostingProviderPage page, HostingProviders hostingProviders, List list, ChangeRegistry changeRegistry, Consumer consumer) {
        this.repository = page;
        this.store = hostingProviders;
        this.providers = list;
        this.settings = changeRegistry;
        this.onAdded = consumer;
    }

    @Override
    protected void resetCache() {
        ProviderStore provider = this.repository.getProvider();
        // The provider is saved before it joins the list and before the preference change and
        // callback announce it.
        this.store.saveProvider(provider);
        this.providers.add(provider);
        this.settings.notifyChanged("settings.preferences.hostingProviders");
        this.onAdded.accept(provider);
    }
}
