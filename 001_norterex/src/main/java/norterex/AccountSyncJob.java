/*
 * Menu action for one already configured account. Running it wraps the account in a
 * ProviderHandle, together with the shared list, password store, registry and executor, and opens
 * the provider selection page through AccountSyncer.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

class AccountSyncJob extends Action {

    final ProviderStore account;
    final List accounts;
    final PasswordStore taskRunner;
    final HostingProviders accountStore;
    final Executor executor;
    final EditorPair resultHandler;
    final BiConsumer listener;
    final ShellScope context;

    AccountSyncJob(final String Keep_UI_Responsive, final ProviderStore account, final List accounts, final PasswordStore taskRunner, final HostingProviders accountStore, final Executor executor, final EditorPair resultHandler, final BiConsumer listener, final ShellScope context) {
        super(Keep_UI_Responsive);
        this.account = account;
        this.accounts = accounts;
        this.taskRunner = taskRunner;
        this.accountStore = accountStore;
        this.executor = executor;
        this.resultHandler = resultHandler;
        this.listener = listener;
        this.context = context;
        // Entries for configured accounts are created switched off, while the refresh entries for
        // unused provider types keep the base state.
        this.setState(ActionState.off);
    }

    @Override
    protected void execute() {
        AccountSyncer.runSyncTask(new ProviderHandle(this.account, this.accounts, this.taskRunner, this.accountStore, this.executor), this.resultHandler, this.listener, this.context);
    }
}
