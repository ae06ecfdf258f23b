/*
 * Toolbar action that runs a given task and then refreshes the compose panel; configure sets its
 * image, tooltip and enabled state.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiToolbarAction extends Action {
    @NotNull
    private final Runnable action;
    /**
     * execute dereferences this field, so it must be assigned before the action first runs.
     */
    AiCommitMessageCompose panel;

    public AiToolbarAction(@NotNull Runnable action) {
        super("AI ");
        this.action = action;
    }

    @Override
    protected void execute() {
        this.action.run();
        this.panel.refreshView();
    }

    public void configure(@NotNull Image image, @Nullable String label, boolean enabled) {
        this.setImage(image);
        this.setToolTipText(label);
        this.setEnabled(enabled);
    }
}
