/*
 * Dialog that shows a password read-only and offers only a close button. A short password goes
 * into a one-line field and a long one into a larger text area with all of its text selected.
 * Whichever control was built gets the first focus. Disposing the shell, however it closes, runs
 * the onCancel callback afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

class PasswordPrompt extends SimpleLayoutDialog {
    
    @NotNull
    private final String password;
    @NotNull
    private final Runnable onCancel;
    
    private ReadOnlyTextField passwordField;
    private Text passwordArea;
    
    protected PasswordPrompt(@NotNull String title, @NotNull String password, @NotNull ShellScope shell, @NotNull Runnable onCancel) {
        super(268437616, "sgAuthenticationShowPassword", shell);
        this.password = password;
        this.onCancel = onCancel;
        setTitle("Password for " + title);
    }
    
    @NotNull
    @Override
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        
        // The width is about a third more than the length, with at least 10 columns: 30 characters
        // give 40 columns and 6 give 8, raised to 10.
        if (password.length() < 128) {
            passwordField = ReadOnlyTextField.create("Password", panel);
            passwordField.setVisibleColumns(Math.max(password.length() * 4/3, 10));
            passwordField.setText(password);
            LayoutBuilder2.centered(panel).addFilled(passwordField);
        } else {
            passwordArea = new Text(panel, 2632);
            passwordArea.setText(password);
            // Selects the whole text, so it can be copied in one step.
            passwordArea.setSelection(0, password.length());
            Sizes.applyPointSize(passwordArea, new Point(500, 300));
            LayoutBuilder2.filled(panel).addCentered(passwordArea);
        }
        
        return panel;
    }
    
    @Override
    protected void focusFirstControl() {
        // createMainControl creates exactly one of the two controls, so it must have run before
        // this.
        if (passwordArea != null) passwordArea.setFocus(); else passwordField.focus(); 
    }
    
    @Override
    protected void populate(@NotNull ButtonPanel buttonPanel) {
        // The single button is a cancel-kind close action and is also the default button.
        setDefaultButton(
            buttonPanel.addButton(
                new CloseAction2(this, UiStrings.closeLabel(), -1),
                ButtonKind.CANCEL
            )
        );
    }
    
    @Override
    protected void disposeShell(int returnCode) {
        // Runs after the base dispose and for every return code, not only for cancel.
        super.disposeShell(returnCode);
        onCancel.run();
    }
    
}
