package norterex;

import org.eclipse.swt.widgets.Control;

/**
 * Collects the path proposals in the background; results reach the callback on the UI thread
 * only while this is still the provider's pending task.
 */
final class ProposalTask implements Runnable
{
    final PathProposalProvider provider;
    final CaretContext context;
    final StreamingCallback callback;
    final Control control;

    ProposalTask(PathProposalProvider provider, CaretContext context, StreamingCallback callback, Control control)
    {
        this.provider = provider;
        this.context = context;
        this.callback = callback;
        this.control = control;
    }

    @Override
    public void run()
    {
        provider.collectProposals(context, new GuardedCallback(this, this));
    }
}
