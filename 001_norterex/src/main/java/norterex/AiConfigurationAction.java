/*
 * Toolbar action that opens the AI configuration popup menu beside a control, with its items
 * filled in by the compose panel.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class AiConfigurationAction extends Action {
    private final ObjectHolder<AiCommitMessageCompose> settingsSupplier;
    private final ObjectHolder<? extends Control> controlSupplier;

    public AiConfigurationAction(ObjectHolder<AiCommitMessageCompose> suppSettings, @NotNull ObjectHolder<? extends Control> suppControl) {
        super("AI Configuration");
        this.settingsSupplier = suppSettings;
        this.controlSupplier = suppControl;
        this.setImage(com.miratra.norterex.Icons.getSmallAiReadyImage());
    }

    /**
     * Both holders are read only when the action runs, with getNonNullValue, so they may be filled
     * after construction but must hold values before the first click.
     */
    @Override
    protected void execute() {
        PopupMenus.showMenuFactory(
                (Control) this.controlSupplier.getNonNullValue(),
                new DefaultMenuProvider(false, items -> this.settingsSupplier.getNonNullValue().populateMenu(items))
        );
    }
}
