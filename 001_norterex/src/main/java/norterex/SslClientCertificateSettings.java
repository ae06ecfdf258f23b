/*
 * Builds and validates two form fields for an optional SSL client certificate: a file chooser and
 * a password field. createControls must run before any other method, since each one dereferences
 * the fields it creates. addToLayout, setupEditor, loadSettings and registerEditors then attach
 * the fields to the layout, mnemonics, change listeners and validation.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SslClientCertificateSettings implements EditorChecker {
    private final ShellScope context;
    private FileChooserField certificateChooser;
    private TrimmingTextField passwordField;

    public SslClientCertificateSettings(@NotNull ShellScope context) {
        this.context = context;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Both fields are registered with this checker, but only the chooser's editor is checked;
        // the password is never rejected.
        if (this.certificateChooser != null && editor == this.certificateChooser.getEditor()) {
            Path path = this.certificateChooser.getPath();
            // No path at all is accepted, since the certificate is optional; a directory or a
            // missing file is rejected.
            if (path != null && !Files.isRegularFile(path)) {
                throw new ValidationException("The provided SSL client certificate path is invalid.");
            }
        }

    }

    @Nullable
    public Path getCertificatePath() {
        // Like the other accessors, this is valid only after createControls.
        return this.certificateChooser.getPath();
    }

    public void setCertificatePath(@Nullable Path path) {
        this.certificateChooser.setPath(path);
    }

    @Nullable
    public String getPassword() {
        return this.passwordField.getText();
    }

    public void setPassword(@Nullable String password) {
        this.passwordField.setText(password);
    }

    /**
     * Attaches the same listener to both fields, so an edit in either one notifies it.
     */
    public void loadSettings(@NotNull EditorListener listener) {
        this.certificateChooser.addListener(listener);
        this.passwordField.addListener(listener);
    }

    /**
     * Registers the mnemonics of both fields.
     */
    public void setupEditor(@NotNull MnemonicAssigner assigner) {
        this.certificateChooser.attachTo(assigner);
        this.passwordField.attachTo(assigner);
    }

    public void registerEditors(@NotNull CheckerRegistry registry) {
        // Registers the chooser's underlying editor, which is what checkEditor compares against.
        registry.registerCheckingEditor(this.certificateChooser.getEditor(), this);
        registry.registerCheckingEditor(this.passwordField, this);
    }

    public void createControls(@NotNull Composite parent) {
        String title = "Select Client Certificate File";
        this.certificateChooser = FileChooserField.createTextChooser("File", FileDialogLauncher.forOpening(null, new FileOpenAcceptFilter("Select Client Certificate File"), "Select Client Certificate File"), this.context, parent);
        this.passwordField = new TrimmingTextField("Password", parent);
    }

    public void addToLayout(@NotNull ControlRow row) {
        row.addTitle("SSL Client Certificate (optional)", (Font)null);
        row.newRow();
        row.add(this.certificateChooser);
        row.newRow();
        row.add(this.passwordField);
    }
}
