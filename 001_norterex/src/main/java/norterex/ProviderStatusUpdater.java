/*
 * Throttled job that copies the model's status text into the toolbar item's tooltip and switches
 * its busy indicator on or off according to whether the model is loading.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class ProviderStatusUpdater extends ThrottledJob {

    final ProviderStatusModel model;
    final ProviderStatusItem owner;

    ProviderStatusUpdater(ProviderStatusItem owner, int timeoutMs, boolean repeating, Control control, ProviderStatusModel model) {
        super(timeoutMs, repeating, control);
        this.model = model;
        this.owner = owner;
    }

    @Override
    protected void doRun() {
        this.owner.setToolTipText(this.model.getStatusText());
        // While loading, it shows the indicator and requests another run, so the tooltip and
        // indicator are refreshed again until the loading count drops to zero.
        if (this.model.isLoading()) {
            this.owner.iconLoader.setShowing(true);
            this.owner.syncTask.requestRun();
        } else {
            this.owner.iconLoader.setShowing(false);
            this.owner.iconLoader.clear();
        }
    }
}
