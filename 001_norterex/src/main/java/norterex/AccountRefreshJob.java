/*
 * Menu action for a provider type that no configured account uses yet. Running it starts the
 * add-account flow for that provider through AccountSyncer. The account handed back by that flow
 * is then passed on to the provider selection page. Every collaborator is captured at construction
 * and forwarded unchanged.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

class AccountRefreshJob extends Action {

    final PasswordStore taskRunner;
    final ShellScope context;
    /**
     * The shared list of configured accounts. The add page later works on a copy, while the
     * selection step receives this list itself.
     */
    final List accounts;
    final HostingProvider provider;
    final Executor executor;
    final HostingProviders accountStore;
    final EditorPair resultHandler;
    final BiConsumer listener;
    final ChangeRegistry options;

    /**
     * The first argument becomes the action's menu text; AccountSyncer passes the ellipsized
     * provider label here.
     */
    AccountRefreshJob(final String Keep_UI_Responsive, final PasswordStore taskRunner, final ShellScope context, final List accounts, final HostingProvider provider, final Executor executor, final HostingProviders accountStore, final EditorPair resultHandler, final BiConsumer listener, final ChangeRegistry options) {
        super(Keep_UI_Responsive);
        this.taskRunner = taskRunner;
        this.context = context;
        this.accounts = accounts;
        this.provider = provider;
        this.executor = executor;
        this.accountStore = accountStore;
        this.resultHandler = resultHandler;
        this.listener = listener;
        this.options = options;
    }

    @Override
    protected void execute() {
        final PasswordStore accountStore = this.taskRunner;
        final ShellScope accountSupplier = this.context;
        final List existingAccounts = this.accounts;
        final HostingProvider provider = this.provider;
        final Executor executor = this.executor;
        final HostingProviders accountManager = this.accountStore;
        final List accounts = this.accounts;
        final PasswordStore accountStore2 = this.taskRunner;
        final HostingProviders accountManager2 = this.accountStore;
        final Executor executor2 = this.executor;
        final EditorPair resultHandler = this.resultHandler;
        final BiConsumer listener = this.listener;
        final ShellScope accountSupplier2 = this.context;
        // The lambda runs the selection step for whatever account the add flow hands back. It
        // reuses the same password store, registry, executor and scope that the add step was
        // given.
        AccountSyncer.runSync(accountStore, accountSupplier, existingAccounts, provider, executor, accountManager, (Consumer<ProviderStore>)(account -> AccountSyncer.runSyncTask(new ProviderHandle(account, accounts, accountStore2, accountManager2, executor2), resultHandler, listener, accountSupplier2)), this.options);
    }
}
