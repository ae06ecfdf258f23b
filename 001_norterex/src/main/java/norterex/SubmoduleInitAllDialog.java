/*
 * Dialog offering a single checkbox that decides whether initializing all submodules is recursive.
 * The checkbox value is copied into a field when hasChildShells runs, and SubmoduleInitAllJob
 * later reads it through isRecursive.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SubmoduleInitAllDialog extends StandardDialog {
    private CheckBoxField initPanel;
    /**
     * Stays false until hasChildShells copies the checkbox state into it.
     */
    private boolean recursive;

    public SubmoduleInitAllDialog(@NotNull ShellScope context) {
        super(268437600, "sgSubmoduleInitAll", SubmoduleTexts.initializeAllTitle(), SubmoduleTexts.submoduleEntriesAddedMessage(), context);
        setTitle(SubmoduleTexts.initializeSubmoduleTitle());
        getLogger().setText(SubmoduleTexts.initializeName());
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite result = WidgetFactory.createPanel(parent);
        LayoutBuilder builder = LayoutBuilder.create(result);
        this.initPanel = new CheckBoxField(SubmoduleTexts.pullSubmodulesTitle(), result);
        builder.add(this.initPanel);
        this.initPanel.attachTo(MnemonicAssigner.createChild());
        return result;
    }

    /**
     * The value is stored before the superclass handling runs, so it is in place for anything that
     * hook triggers.
     */
    @Override
    protected void hasChildShells() {
        this.recursive = this.initPanel.isChecked();
        super.hasChildShells();
    }

    public boolean isRecursive() {
        return this.recursive;
    }
}
