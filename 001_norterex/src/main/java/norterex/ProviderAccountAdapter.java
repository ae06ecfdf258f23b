/*
 * List model that connects the provider table's list panel to the table's observable list.
 * Creating items through this model is refused. Editing first resolves the account's cached
 * provider through the password store, then opens an edit dialog whose save callback updates the
 * account.
 */
package norterex;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class ProviderAccountAdapter implements SimpleListModel<ProviderStore> {

    final HostingProvidersTab panel;

    ProviderAccountAdapter(final HostingProvidersTab panel) {
        super();
        this.panel = panel;
    }

    @Override
    public ObservableList getList() {
        return this.panel.table.getInput();
    }

    @Override
    public void createItem(@Nullable final ProviderStore accountData, final Consumer onDone) {
        // This path is never used here; edits go through modifyItem.
        throw new UnsupportedOperationException();
    }

    @Override
    public void modifyItem(final ProviderStore accountData, final Runnable onDone2) {
        // forEachProvider may prompt for the password. The dialog opens only inside its callback,
        // once for each cached provider it delivers, and each dialog receives a copy of the
        // current list.
        accountData.forEachProvider(this.panel.accountManager.getPasswordStore(), PasswordPrompts.create(this.panel.taskContext), (Consumer<CachedProvider>) (cachedProvider -> {
            final HostingProvider provider = HostingProviders.getProviderById(accountData.getName());
            final HostingProviderEditDialog task = new HostingProviderEditDialog(provider, cachedProvider, new ArrayList<ProviderStore>(this.getList()), null, this.panel.executor, this.panel.taskContext);
            task.open(new AccountSaveCallback(this, task, accountData, onDone2));
            return;
        }));
    }
}
