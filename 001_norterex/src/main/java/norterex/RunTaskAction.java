package norterex;

import java.util.ArrayList;
import java.util.function.Consumer;

class RunTaskAction
        extends
        Action {
    final HostingProviderDialog owner;

    RunTaskAction(final HostingProviderDialog owner,
                  final String text) {
        super(text);

        this.owner = owner;
    }

    @Override
    protected void execute() {
        // Sync only runs for a HostingProvider. The repository list is copied before the call and
        // the result consumer does nothing.
        if (owner.provider instanceof HostingProvider) {
            final HostingSettings pluginRegistry = owner.providers.getSettings();
            final ArrayList repositories = new ArrayList<>(owner.repositories);
            AccountSyncer.runSync(pluginRegistry, owner.scope, repositories, (HostingProvider) owner.provider,
                                  owner.executor, owner.providers, new Consumer<ProviderStore>() {
                        @Override
                        public void accept(ProviderStore pp) {
                        }
                    }, owner.changeRegistry);
        }
    }
}
