/*
 * Asks whether to keep a conflicted submodule's pointer or to check out the theirs version. The
 * two radio buttons share one group. hasChildShells stores the choice so that SubmoduleResolveTask
 * can read it through isCheckoutTheirs.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SubmoduleResolveDialog extends StandardDialog {
    /**
     * Only this button is kept; when it is unchecked, the pointer is left as is.
     */
    private RadioField theirsButton;
    private boolean checkoutTheirs;

    public SubmoduleResolveDialog(@NotNull ShellScope scope) {
        super(2160, "sgResolveSubmodule", "Resolve Conflict", "Select to which submodule commit you want to resolve.", scope);
        this.setTitle(ConflictTexts.resolveTitle());
        this.getLogger().setText(ConflictTexts.resolvedLabel());
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        Composite composite1 = WidgetFactory.createPanel(composite);
        ButtonGroup group = new ButtonGroup();
        RadioField check = new RadioField("Leave submodule pointer as is", group, composite1);
        this.theirsButton = new RadioField("Check out and set submodule pointer to 'theirs' version", group, composite1);
        check.notifyGroup();
        check.addTo(this.uiTracker);
        this.theirsButton.addTo(this.uiTracker);
        LayoutBuilder builder = LayoutBuilder.of(composite1);
        builder.add( check);
        builder.build();
        builder.add( this.theirsButton);
        return composite1;
    }

    @Override
    protected void hasChildShells() {
        // Copies the radio state into a field before the base handling runs, so isCheckoutTheirs
        // reads a plain value rather than the widget.
        this.checkoutTheirs = this.theirsButton.isChecked();
        super.hasChildShells();
    }

    public boolean isCheckoutTheirs() {
        return this.checkoutTheirs;
    }
}
