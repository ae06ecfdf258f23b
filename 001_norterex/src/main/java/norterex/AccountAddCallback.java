/*
 * Completion callback for the add-provider page. When the page finishes, it takes the provider the
 * page produced, appends it to the tab's account list and selects it in the table.
 */
package norterex;

class AccountAddCallback extends OptionHandler2 {

    final AddHostingProviderPage task;
    final ObservableList accounts;
    final HostingProvidersTab panel;

    AccountAddCallback(final HostingProvidersTab panel, final AddHostingProviderPage task, final ObservableList accounts) {
        super();
        this.panel = panel;
        this.task = task;
        this.accounts = accounts;
    }

    @Override
    protected void resetCache() {
        final ProviderStore account = this.task.getProvider();
        this.accounts.add(account);
        this.panel.tableController.getContext().selectObject(account);
    }
}
