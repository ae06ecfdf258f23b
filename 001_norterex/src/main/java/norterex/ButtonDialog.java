/*
 * Base for dialogs whose only button is Close. buildContent puts the subclass's createContent
 * control inside a fresh panel on the shell and then frames it in one of two ways. On macOS, for a
 * shell without the SWT.SHEET style, the content sits alone in the centre cell of a three-by-three
 * grid whose outer rows and columns carry the scaled dialog insets, and no button row is made. On
 * every other path, a ButtonPanel holding a single Close button is built and handed to
 * SimpleLayoutDialog together with the content.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class ButtonDialog extends BaseDialog {
    @NotNull
    protected abstract Control createContent(@NotNull Composite main);

    protected ButtonDialog(final int flags, final @NotNull String title, final @NotNull ShellScope controller) {
        super(flags, title, controller);
    }

    @Override
    protected void buildContent(final @NotNull Shell shell) {
        final Composite contentComposite = WidgetFactory.createPanel(shell);
        final Control mainContent = createContent(contentComposite);
        if (Platform2.isMacOs() && (this.getShell().getStyle() & SWT.SHEET) == 0) {
            final Margins metrics = DialogMetrics.getDefaults().getScaledDialogInsets(contentComposite);
            final GridBuilder gridBuilder = GridBuilder.create(contentComposite);

            gridBuilder.addFixedColumn(metrics.left);
            gridBuilder.addGrowingColumn();
            gridBuilder.addFixedColumn(metrics.right);
            gridBuilder.addFixedRow(metrics.top);
            gridBuilder.addGrowingRow();
            gridBuilder.addFixedRow(metrics.bottom);
            gridBuilder.place(mainContent, 1, 1);
        }
        else {
            final ButtonPanel buttonPanel = new ButtonPanel(contentComposite);
            // Closes with verdict -1, the same code OptionDialog's cancel action uses.
            final Action close = new CloseAction2(this, UiStrings.closeLabel(), -1);
            final Button closeButton = buttonPanel.addButton(close, ButtonKind.CANCEL);
            this.setDefaultButton(closeButton);

            final Control buttons = buttonPanel.buildPanel();
            SimpleLayoutDialog.layoutControls(mainContent, buttons, contentComposite);
        }
    }
}
