/*
 * When its inherited resetCache hook runs, reads the URI now selected on the select page and
 * passes it, with the provider held by the captured handle, to the two-argument callback.
 */
package norterex;

import java.util.function.BiConsumer;

class NotifyConsumerTask extends OptionHandler2 {
    final HostingProviderSelectPage source;
    final BiConsumer consumer;
    final ProviderHandle context;

    NotifyConsumerTask(HostingProviderSelectPage page, BiConsumer biConsumer, ProviderHandle repoAccessContext) {
        this.source = page;
        this.consumer = biConsumer;
        this.context = repoAccessContext;
    }

    @Override
    protected void resetCache() {
        ResourceUri url = this.source.getSelection();
        this.consumer.accept(url, this.context.provider);
    }
}
