/*
 * Builds the account menu and drives the add and select flows behind it. syncAccounts adds one
 * entry per configured account first, then marks a separator, then adds one entry per public
 * provider type that no account uses. The add flow unlocks the token store asynchronously and
 * opens the add page only when a store arrives. The select flow opens the selection page for an
 * existing account.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class AccountSyncer
{
    public static void syncAccounts(final HostingProviders accountManager, @NotNull final ChangeRegistry options, final Executor executor, final EditorPair resultHandler, final MenuBuilder manager, final ShellScope accountSupplier, final BiConsumer listener) {
        final PasswordStore accountStore = accountManager.getPasswordStore();
        // The configured accounts, cast to ProviderStore below; every menu entry built here shares
        // this one list.
        final List accounts = accountManager.getProviderNames();
        final List remainingTypes = HostingProviders.getPublicProviders();
        for (final ProviderStore account : (List<ProviderStore>) accounts) {
            final String provider = account.asInfo().getName();
            // Removes each provider type already used by an account, matching by name. For
            // example, with accounts on providers A and B among public A, B and C, only C gets an
            // add entry below.
            remainingTypes.removeIf((Predicate<HostingProvider>) element -> element.getName().equals(provider));
            manager.add((Action)new AccountSyncJob(UiStrings.ellipsize(account.getLabel()), account, accounts, accountStore, accountManager, executor, resultHandler, listener, accountSupplier));
        }
        manager.markSeparatorNeeded();
        for (final HostingProvider remainingType : (List<HostingProvider>) remainingTypes) {
            manager.add((Action)new AccountRefreshJob(UiStrings.ellipsize(remainingType.getLabel(true)), accountStore, accountSupplier, accounts, remainingType, executor, accountManager, resultHandler, listener, options));
        }
    }

    public static void syncAccount(@NotNull final HostingProvider provider, @NotNull final HostingProviders accountManager, @NotNull final ChangeRegistry options, @NotNull final Executor executor, @NotNull final ShellScope accountSupplier) {
        final List accounts = accountManager.getProviderNames();
        final PasswordStore accountStore = accountManager.getPasswordStore();
        // The no-op consumer means nothing follows a successful add; only the add page itself
        // runs.
        runSync(accountStore, accountSupplier, accounts, provider, executor, accountManager, (Consumer<ProviderStore>)(account -> {}), options);
    }

    public static void runSync(final PasswordStore accountStore, final ShellScope accountSupplier, final List existingAccounts, final HostingProvider provider, final Executor executor, final HostingProviders accountManager, final Consumer onDone, final ChangeRegistry options) {
        accountStore.getStoreAsync(PasswordPrompts.create(accountSupplier), (Consumer<TokenStore>)(tokenStore -> {
            // A null store means unlocking produced no store, so the flow ends without opening
            // anything.
            if (tokenStore == null) {
                return;
            }
            else {
                // The page gets a copy of the account list, while the completion task gets the
                // original list.
                final AddHostingProviderPage task = new AddHostingProviderPage(new ArrayList(existingAccounts), provider, accountStore, tokenStore, executor, accountSupplier);
                task.open(new AddProviderTask(task, accountManager, existingAccounts, options, onDone));
                return;
            }
        }));
    }

    static void runSyncTask(final ProviderHandle data, final EditorPair resultHandler, final BiConsumer listener, final ShellScope accountSupplier) {
        final HostingProviderSelectPage task = new HostingProviderSelectPage(resultHandler, accountSupplier, data);
        task.open(new NotifyConsumerTask(task, listener, data));
    }
}
