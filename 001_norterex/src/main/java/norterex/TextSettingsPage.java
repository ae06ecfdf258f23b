/*
 * Button dialog that gets its title from the settings labels and its content from a panel factory.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class TextSettingsPage extends ButtonDialog {
    private final TextSettingsPanelFactory panelFactory;

    public TextSettingsPage(@NotNull TextSettingsPanelFactory panelFactory, @NotNull ShellScope settings) {
        super(268437600, "scTextSettings", settings);
        this.panelFactory = panelFactory;
        this.setTitle(SettingsLabels.getSettingsTitle());
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        MnemonicAssigner assigner = MnemonicAssigner.create();
        Control result = this.panelFactory.createPanel(assigner, parent);
        // Mnemonics are assigned only after the factory has built its panel with this assigner, so
        // the controls it created are included.
        assigner.assign();
        return result;
    }
}
