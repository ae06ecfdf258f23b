/*
 * Menu action that starts an account sync for the selected item of a CloneWizardPage, and does so
 * only when that item is a HostingProvider.
 */
package norterex;

import java.util.ArrayList;
import java.util.function.Consumer;

class RunTaskAction
        extends
        Action {
    final CloneWizardPage owner;

    RunTaskAction(final CloneWizardPage owner,
                  final String text) {
        super(text);

        this.owner = owner;
    }

    @Override
    protected void execute() {
        if (owner.selected instanceof HostingProvider) {
            final PasswordStore pluginRegistry = owner.hostingProviders.getPasswordStore();
            // The accounts are copied into a new list before being handed to the sync.
            final ArrayList repositories = new ArrayList<>(owner.accounts);
            // The per-ProviderStore consumer has an empty body, so nothing extra is done for each
            // store here.
            AccountSyncer.runSync(pluginRegistry, owner.shellScope, repositories, (HostingProvider) owner.selected,
                                  owner.executor, owner.hostingProviders, new Consumer<ProviderStore>() {
                        @Override
                        public void accept(ProviderStore pp) {
                        }
                    }, owner.changeRegistry);
        }
    }
}
