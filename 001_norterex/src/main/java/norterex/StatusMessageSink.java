/*
 * Shows status messages as popups placed in the top half of the panel's root control: additions as
 * success popups and removals as failure popups. Both are handed to DisplayManager.syncExec and
 * are shown only if the owning controller is visible and not disposed when the callback runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StatusMessageSink implements IntValueListener {
    private final TinyPopup ignoreStore;
    final WindowContext window;
    final RepoViewLayout context;
    final RepoPanelController owner;

    StatusMessageSink(RepoPanelController owner, WindowContext window, RepoViewLayout context) {
        this.owner = owner;
        this.window = window;
        this.context = context;
        // The popup is built with a flag that is true only when the shell holds no data under this
        // key.
        this.ignoreStore = new TinyPopup(window.getShell().getData("norterex.wndIgnore") == null);
    }

    @Override
    public void onAdded(@NotNull String message, int value) {
        RepoViewLayout layout = this.context;
        // The owner's flags are checked inside the callback, so the check uses their values at the
        // time it runs.
        DisplayManager.syncExec(() -> {
            if (this.owner.visible && !this.owner.disposed) {
                this.ignoreStore.showSuccess(message, value, PopupPlacement.TOP_HALF, layout.getRootControl());
            }
        }, this.context.getRootControl());
    }

    @Override
    public void onRemoved(@NotNull String message, int value) {
        RepoViewLayout layout = this.context;
        DisplayManager.syncExec(() -> {
            if (this.owner.visible && !this.owner.disposed) {
                this.ignoreStore.showFailure(message, value, PopupPlacement.TOP_HALF, layout.getRootControl());
            }
        }, this.context.getRootControl());
    }
}
