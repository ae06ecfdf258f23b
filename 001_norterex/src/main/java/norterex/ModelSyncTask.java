/*
 * Action whose execution passes the preferences model and the change notifier to
 * InlineHelpViews.enableInlineHelp; it has no other behaviour.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ModelSyncTask extends Action {
    private final Preferences model;
    private final ChangeNotifier listener;

    public ModelSyncTask(@NotNull Preferences model, @NotNull ChangeNotifier listener) {
        this.model = model;
        this.listener = listener;
    }

    @Override
    protected void execute() {
        InlineHelpViews.enableInlineHelp(model, listener);
    }
}
