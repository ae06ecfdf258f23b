/*
 * Dialog that hosts a FindActionController for one provider. buildContent creates the controls and
 * then sets the provider, and prepareAndShow shows the dialog with a task that runs the Runnable
 * stored when a row was chosen.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class FindActionDialog extends BaseDialog {
    final ObjectHolder store;
    private final FindActionController controller;
    private final ActionProvider provider;

    public FindActionDialog(@NotNull final String name, final String title, final ActionProvider provider, final ShellScope scope) {
        super(2164, name, scope);
        this.store = new ObjectHolder();
        this.provider = provider;
        this.controller = new FindActionController(this.store, this);
        this.setTitle(title);
    }

    @Override
    protected void buildContent(@NotNull final Shell shell) {
        this.controller.createControl(shell);
        this.controller.setProvider(this.provider);
    }

    public void prepareAndShow() {
        this.show(new FindActionDialogTask(this));
    }
}
