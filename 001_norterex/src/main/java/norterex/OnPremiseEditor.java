/*
 * Form for an Azure DevOps Server account, with a server URL, a personal access token, an SSH
 * checkbox and SSL client certificate controls. createNameField creates the fields and addEditorTo
 * lays them out, so both must run before loading, validating or saving. Loading copies account
 * values into the fields. configure checks the URL and the token through checkEditor, wraps any
 * failure as a form error, then saves. Saving writes the fields back and clears the refresh token
 * and the session.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnPremiseEditor extends HostingAccountEditor implements EditorChecker {
    private final SslClientCertificateSettings sslSettings;
    private TextField serverUrlField;
    private TrimmingTextField tokenField;
    private CheckBoxField sshCheckBox;

    public OnPremiseEditor(@Nullable ProviderEditContext settings, @NotNull HasLicenseType serverInfo, @NotNull ShellScope monitor) {
        super(settings);
        // Construction is only allowed for a commercial license type.
        Assertions.assertTrue(serverInfo.getType().isCommercial());
        this.sslSettings = new SslClientCertificateSettings(monitor);
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (editor == this.tokenField) {
            if (this.tokenField.isBlank()) {
                // A blank token passes validation, so an account can be saved without one.
                return;
            }

            if (this.tokenField.getText() == null) {
                throw new ValidationException("Please enter a Personal Access Token for your Azure DevOps account.");
            }
        }

        if (editor == this.serverUrlField) {
            String s = this.serverUrlField.getText();
            if (s == null) {
                throw new ValidationException("Please enter the root URL for the Azure DevOps server.");
            }

            ResourceUri uri = ResourceUri.parse(s);
            String scheme = uri.getScheme();
            // Only http or https with a host passes, so a URL with an ftp scheme or without a host
            // is rejected.
            if (!"http".equals(scheme) && !"https".equals(scheme) || uri.getHost(false) == null) {
                throw new ValidationException("The entered URL is invalid - it should look like https://server");
            }
        }

    }

    protected void applyAccount(@NotNull ClientAccount account) {
        super.loadAccount(account);
        this.tokenField.setValue2(account.getManualAccessToken());
        this.sshCheckBox.setChecked(account.isUseSshUrl());
        // Loading requires the account to already have a root URL; requireNotNull enforces this
        // before the field is filled.
        ResourceUri rootUrl = Assertions.requireNotNull(account.getRootUrl());
        this.serverUrlField.setValue(rootUrl.toString());
        Path path = account.getSslClientCertificate();
        this.sslSettings.setCertificatePath(path);
        // The password is loaded only when a certificate path exists; otherwise it is cleared.
        this.sslSettings.setPassword(path != null ? account.getSslClientCertificatePassword() : null);
    }

    @Override
    protected void createNameField(@NotNull Composite composite) {
        super.createNameField(composite);
        this.serverUrlField = new TextField("Server URL", false, composite);
        this.tokenField = new TrimmingTextField("Token", composite);
        // Puts the initial cursor in the token field rather than the URL field created first.
        this.tokenField.focus();
        this.tokenField.addTrimListener();
        this.sshCheckBox = new CheckBoxField("Use SSH instead of HTTPS to access repositories", composite);
        this.sslSettings.createControls(composite);
    }

    @Override
    public void setupEditor(@NotNull MnemonicAssigner mnemonic) {
        super.setupEditor(mnemonic);
        this.tokenField.setupEditor(mnemonic);
        this.sshCheckBox.setupEditor(mnemonic);
        this.serverUrlField.setupEditor(mnemonic);
        this.sslSettings.setupEditor(mnemonic);
    }

    @Override
    public void registerNameValidator(@NotNull CheckerRegistry registry) {
        super.registerNameValidator(registry);
        // Both fields report to this editor, and checkEditor uses identity comparison to decide
        // which checks apply.
        registry.registerCheckingEditor(this.tokenField, this);
        registry.registerCheckingEditor(this.serverUrlField, this);
        this.sslSettings.registerEditors(registry);
    }

    @Override
    protected void addEditorTo(ControlRow row, Composite composite) {
        super.addEditorTo(row, composite);
        row.add(this.serverUrlField);
        row.nextRow();
        row.addAligned(ControlFactory.createFormattedLabel("Also provide the collection, e.g.: https://azure.devops.server/DefaultCollection", DisplayManager.getDispatcher().getSystemFont(), composite), Alignment.BEGIN);
        row.nextRow();
        row.add(this.tokenField);
        row.nextRow();
        row.addAligned(ControlFactory.createFormattedLabel("Provide a 'personal access token' which you can generate in your Azure DevOps account settings.", DisplayManager.getDispatcher().getSystemFont(), composite), Alignment.BEGIN);
        // The skipped cells align the checkbox and the SSL controls with the field column.
        row.skip();
        row.addField(this.sshCheckBox);
        row.skip();
        this.sslSettings.addToLayout(row);
    }

    public void validate(@NotNull ClientAccount account) throws FormValidationException {
        // The URL check runs only once the URL field has been created.
        if (this.serverUrlField != null) {
            try {
                this.checkEditor(this.serverUrlField);
            } catch (ValidationException e) {
                throw new FormValidationException(this.serverUrlField, "sgAzureSettingsInvalidUrl", e.getMessage(), "Try [http|https]://yourserver[:port].");
            }
        }

        try {
            this.checkEditor(this.tokenField);
        } catch (ValidationException e) {
            throw new FormValidationException(this.tokenField, "sgAzureSettingsInvalidToken", e.getMessage(), "Use a Personal Access Token from your Azure account.");
        }

        // Saving happens only after both checks pass; any failure leaves the account unchanged.
        this.saveTo(account);
    }

    public void saveTo(@NotNull ClientAccount account) {
        super.saveAccount(account);
        account.setManualAccessToken(this.tokenField.getProcessedText());
        // Every save drops the refresh token and the cached session, whatever field changed.
        account.setRefreshToken(null);
        account.setUseSshUrl(this.sshCheckBox.isChecked());
        // The URL is parsed without checks here; saveAccount reaches this path directly, unlike
        // configure.
        account.setRootUrl(ResourceUri.parse(this.serverUrlField.getValue()));
        account.setSslClientCertificate(this.sslSettings.getCertificatePath());
        account.setSslClientCertificatePassword(this.sslSettings.getPassword());
        account.clearSession();
    }

    @Override
    public void saveAccount(@NotNull CachedProvider provider) {
        this.saveTo((ClientAccount) provider);
    }

    @Override
    protected void loadAccount(@NotNull CachedProvider provider) {
        this.applyAccount((ClientAccount) provider);
    }

    @Override
    public void configure(@NotNull CachedProvider provider) throws FormValidationException {
        this.validate((ClientAccount) provider);
    }
}
