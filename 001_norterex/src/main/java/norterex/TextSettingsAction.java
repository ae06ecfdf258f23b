/*
 * Action that, on every execution, opens a new text settings dialog built from the given panel
 * factory and shell scope, passing a no-op option handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextSettingsAction extends Action {
    private final ShellScope settings;
    private final TextSettingsPanelFactory panelFactory;

    public TextSettingsAction(@NotNull TextSettingsPanelFactory panelFactory, @NotNull ShellScope settings) {
        super();
        this.panelFactory = panelFactory;
        this.settings = settings;
    }

    @Override
    protected void execute() {
        new TextSettingsPage(this.panelFactory, this.settings).show(OptionHandler.NO_OP);
    }
}
