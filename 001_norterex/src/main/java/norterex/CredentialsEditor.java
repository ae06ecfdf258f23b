/*
 * Edits credentials for providers that sign in with an optional domain, a user name and a
 * password, taking labels, error texts and hints from a ProviderDefinition. createNameField
 * creates the fields and must run before the setup, validator, layout and load methods, which use
 * them; the domain field exists only when the definition has a domain prompt, so each method
 * checks it for null. configure runs validate, which checks domain, user name and password in that
 * order, turns the first failure into a FormValidationException naming that field, and saves only
 * when all pass.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CredentialsEditor extends HostingAccountEditor implements EditorChecker {

    /**
     * Source of every prompt, error message, hint and the domain suffix shown after the domain
     * field.
     */
    private final ProviderDefinition definition;

    /**
     * Null when the definition has no domain prompt.
     */
    private TextField domainField;
    private TextField userNameField;
    private TrimmingTextField passwordField;

    public CredentialsEditor(@Nullable ProviderEditContext context, @NotNull ProviderDefinition definition) {
        super(context);
        this.definition = definition;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (this.domainField != null && editor == this.domainField) {
            // A null field value counts as invalid.
            if (this.domainField.getValue() == null) {
                throw new ValidationException(this.definition.getDomainError());
            }
        } else if (editor == this.userNameField) {
            if (this.userNameField.getValue() == null) {
                throw new ValidationException(this.definition.getUserNameError());
            }
        } else if (editor == this.passwordField) {
            // A blank password passes; only non-blank text with a null value is rejected.
            if (!this.passwordField.isBlank() && this.passwordField.getValue() == null) {
                throw new ValidationException(this.definition.getPasswordError());
            }
        }
    }

    protected void loadSettings(@NotNull CredentialsSettings settings) {
        super.loadAccount(settings);
        if (this.domainField != null) {
            this.domainField.setValue(settings.getDomain());
        }

        this.userNameField.setValue(settings.getUserName());
        this.passwordField.setValue2(settings.getPassword());
    }

    @Override
    protected void createNameField(@NotNull Composite parent) {
        super.createNameField(parent);
        // This check decides whether domainField stays null for the editor's lifetime.
        if (this.definition.getDomainPrompt() != null) {
            this.domainField = TextField.create("Domain", parent);
        }

        this.userNameField = TextField.create("User Name", parent);
        this.passwordField = new TrimmingTextField("Password", parent);
    }

    @Override
    public void setupEditor(@NotNull MnemonicAssigner assigner) {
        super.setupEditor(assigner);
        if (this.domainField != null) {
            this.domainField.setupEditor(assigner);
        }

        this.userNameField.setupEditor(assigner);
        this.passwordField.setupEditor(assigner);
    }

    @Override
    public void registerNameValidator(@NotNull CheckerRegistry registry) {
        super.registerNameValidator(registry);
        if (this.domainField != null) {
            registry.registerCheckingEditor(this.domainField, this);
        }

        registry.registerCheckingEditor(this.userNameField, this);
        registry.registerCheckingEditor(this.passwordField, this);
    }

    @Override
    protected void addEditorTo(ControlRow row, Composite top) {
        super.addEditorTo(row, top);
        if (this.domainField != null) {
            // the domain field is followed by the provider's host suffix
            row.add(this.domainField.getHeaderControl(), LayoutBuilder2.centeredRow(top)
                    .addCentered(this.domainField.getControl())
                    .add(WidgetFactory.createWrappingLabel("." + this.definition.getDomainPrompt(), top)));
            row.nextRow();
        }

        row.add(this.userNameField);
        row.nextRow();
        row.add(this.passwordField);
        row.nextRow();
        // The hint label's width is 400 scaled by the DPI factor, so a factor of 2 gives 800.
        row.add(ControlFactory.createLabel(this.definition.getDescription(), DisplayManager.getDispatcher().getHintFont(), 400 * WidgetUtils.getDpiFactorOf(top), top));
    }

    public void validate(@NotNull CredentialsSettings settings) throws FormValidationException {
        if (this.domainField != null) {
            try {
                this.checkEditor(this.domainField);
            } catch (ValidationException e) {
                // The ValidationException message becomes the form error's text, paired with the
                // definition's general hint.
                throw new FormValidationException(this.domainField, "sgHostingProviderSettingsInvalidDomain", e.getMessage(), this.definition.getHint());
            }
        }

        try {
            this.checkEditor(this.userNameField);
        } catch (ValidationException e) {
            throw new FormValidationException(this.userNameField, "sgHostingProviderSettingsInvalidUserName", e.getMessage(), this.definition.getHint());
        }

        try {
            this.checkEditor(this.passwordField);
        } catch (ValidationException e) {
            // Unlike the other fields, a password failure carries the definition's password hint.
            throw new FormValidationException(this.passwordField, "sgHostingProviderSettingsInvalidPassword", e.getMessage(), this.definition.getPasswordHint());
        }

        // Saving runs only after every check passes, so invalid input never reaches the settings.
        saveSettings(settings);
    }

    public void saveSettings(@NotNull CredentialsSettings settings) {
        super.saveAccount(settings);
        // Without a domain field an empty domain is stored.
        settings.setDomain(this.domainField != null ? this.domainField.getValue() : "");
        settings.setUserName(this.userNameField.getValue());
        // The password is saved from the processed text, not from getValue as the other fields
        // are.
        settings.setPassword(this.passwordField.getProcessedText());
    }

    @Override
    public void saveAccount(@NotNull CachedProvider account) {
        // Casts, so the account must be CredentialsSettings.
        saveSettings((CredentialsSettings) account);
    }

    @Override
    protected void loadAccount(@NotNull CachedProvider account) {
        loadSettings((CredentialsSettings) account);
    }

    @Override
    public void configure(@NotNull CachedProvider provider) throws FormValidationException {
        validate((CredentialsSettings) provider);
    }
}
