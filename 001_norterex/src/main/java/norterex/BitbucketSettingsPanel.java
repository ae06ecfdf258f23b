/*
 * Edits a Bitbucket account with three controls: a refresh-token field, a button built from a
 * token page, and a checkbox that chooses SSH over HTTPS URLs. createNameField must run before the
 * other methods, because it creates the controls they read. loadAccount copies an account into the
 * controls. configure checks the token before saveAccount writes the controls back. A token passed
 * to onTokenReceived fills the field and sets the client type to the default app.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Provides a panel for managing Bitbucket settings. */
public final class BitbucketSettingsPanel extends HostingAccountEditor<BitbucketAccountEntry> implements EditorChecker, TokenListener2 {
    /**
     * Kept only to hand to the token page created in createNameField, together with the executor,
     * service and monitor.
     */
    private final ProxySettings context;
    private final Executor executor;
    private final FingerprintStore service;
    private final ShellScope monitor;

    /**
     * Created in createNameField. Every other method here reads these controls, so they are null
     * until it runs.
     */
    private TrimmingTextField tokenField;
    private Button generateButton;
    private CheckBoxField sshCheckbox;

    /**
     * Client type loaded from the account; null until loadAccount runs or a token arrives, and saveAccount
     * then uses the default app.
     */
    private BitbucketOAuthApp authType;

    public BitbucketSettingsPanel(@Nullable ProviderEditContext taskContext,
                                  final @NotNull ProxySettings urlOpener,
                                  Executor executor,
                                  FingerprintStore service,
                                  final @NotNull ShellScope monitor) {
        super(taskContext);
        this.context = urlOpener;
        this.executor = executor;
        this.service = service;
        this.monitor = monitor;
    }

    @Override
    public void checkEditor(final @NotNull Editor editor) throws ValidationException {
        // Blank input passes, so an account may be saved without a token. Only non-blank text
        // whose getValue is null is rejected.
        if (!this.tokenField.isBlank() && this.tokenField.getValue() == null)
            throw new ValidationException("Please enter an OAuth 'refresh' token.");
    }

    @Override
    protected void loadAccount(final @NotNull BitbucketAccountEntry rf) {
        super.loadAccount(rf);

        this.tokenField.setValue2(rf.getRefreshToken());
        this.sshCheckbox.setChecked(rf.isUseSshUrl());

        this.authType = rf.getClientType();
    }

    @Override
    protected void createNameField(final @NotNull Composite parent) {
        super.createNameField(parent);
        this.tokenField = new TrimmingTextField("Token", parent);
        this.tokenField.addTrimListener();
        this.generateButton = ButtonFactory.createButton(new GitLabTokenPage(this, context, executor, service, monitor), parent);
        this.sshCheckbox = new CheckBoxField("Use SSH instead of HTTPS to access repositories", parent);
    }

    @Override
    public void setupEditor(final @NotNull MnemonicAssigner pu) {
        super.setupEditor(pu);
        this.tokenField.attachTo(pu);
        pu.addButton(this.generateButton);
        this.sshCheckbox.attachTo(pu);
    }

    @Override
    public void registerNameValidator(final @NotNull CheckerRegistry ng) {
        super.registerNameValidator(ng);

        ng.registerCheckingEditor(this.tokenField, this);
    }

    @Override
    protected void addEditorTo(final ControlRow c, final Composite parent) {
        super.addEditorTo(c, parent);

        c.add(this.tokenField);
        c.newRow();
        c.add(this.generateButton, Alignment.BEGIN);
        c.endRow();
        c.add(this.sshCheckbox);
    }

    @Override
    public void configure(final @NotNull BitbucketAccountEntry rf) throws FormValidationException {
        try {
            checkEditor(this.tokenField);
        }
        catch (ValidationException ex) {
            throw new FormValidationException(this.tokenField, "sgBitbucketSettingsInvalidToken", ex.getMessage(),
                "Please enter an OAuth 'refresh' token or use 'Request Token' to generate a token.");
        }
        saveAccount(rf);
    }

    @Override
    public void saveAccount(final @NotNull BitbucketAccountEntry rf) {
        super.saveAccount(rf);
        // Stores the field's processed text rather than its raw input.
        rf.setRefreshToken(this.tokenField.getProcessedText());
        rf.setUseSshUrl(this.sshCheckbox.isChecked());
        rf.setClientType(authType !=  null ? authType : BitbucketClient.defaultApp);
        // remember to force refresh of the cached token
        rf.clearCachedToken();
    }

    // TokenListener2
    @Override
    public void onTokenReceived(final String token) {
        // A received token replaces the field's text and sets the client type to the default app.
        // This overrides any client type loaded from the account.
        this.tokenField.setTextValue(token);
        authType = BitbucketClient.defaultApp;
    }
}
