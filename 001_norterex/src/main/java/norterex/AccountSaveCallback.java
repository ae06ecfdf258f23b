/*
 * Completion callback for the provider edit dialog. It stores the dialog's edited provider on the
 * account, then runs the done callback supplied by the list model.
 */
package norterex;

class AccountSaveCallback extends OptionHandler2 {

    final HostingProviderEditDialog task;
    final ProviderStore account;
    final Runnable onDone;

    AccountSaveCallback(final ProviderAccountAdapter adapter, final HostingProviderEditDialog task, final ProviderStore account, final Runnable onDone2) {
        super();
        this.task = task;
        this.account = account;
        this.onDone = onDone2;
    }

    @Override
    protected void resetCache() {
        final CachedProvider updatedProvider = this.task.getProvider();
        this.account.setProvider(updatedProvider);
        this.onDone.run();
    }
}
