/*
 * Toolbar action that reloads the hosting provider model when run and mirrors the model's state in
 * its enabled flag, icon and tooltip. Model refresh events are passed to the SWT thread, where
 * they update the enabled state and force the throttled updater. That updater drives the delayed
 * busy indicator, whose callback sets the action image.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class ProviderStatusItem extends Action {

    private final ProviderStatusModel model;
    @NotNull
    private final RootProvider root;
    final ThrottledJob syncTask;
    final DelayedIndicator iconLoader;

    public ProviderStatusItem(@NotNull ProviderStatusModel model, @NotNull Control anchor, @NotNull RootProvider tooltipProvider) {
        this.model = model;
        this.root = tooltipProvider;
        // When the indicator reports no image, the model's current status image is shown instead.
        this.iconLoader = new DelayedIndicator(anchor, image -> {
            if (image == null) {
                image = model.getStatusImage();
            }
            this.setImage((Image) image);
        });
        this.syncTask = new ProviderStatusUpdater(this, 100, false, anchor, model);
        // Refresh events may come from any thread, so the state update is run synchronously on the
        // display thread.
        model.addRefreshListener(event -> DisplayManager.syncExec(() -> this.updateState(), model));
        this.updateState();
        Image image = model.getStatusImage();
        this.setImage(image);
        this.setToolTipText(model.getStatusText());
        if (image != null) {
            this.setDescription("Sync");
        }
    }

    @Override
    protected void execute() {
        this.model.reload(true);
    }

    public void updateState() {
        RepoPaths current = this.root.getRoot();
        // Enabled only while a root is selected and the model has a provider for it.
        this.setEnabled(current != null && this.model.isFileHandled(current));
        this.syncTask.forceRun();
    }
}
