/*
 * Panel that edits a Bitbucket Server account. It builds text fields for the server URL, login and
 * password, an SSH checkbox and a client-certificate sub-panel, lays them out in rows, and moves
 * their values to and from a StashSettings object. The fields are only created in createNameField,
 * so setupEditor, registerNameValidator, addEditorTo, readConfig and writeConfig all rely on that
 * having run first. The inherited loadAccount, saveAccount and configure hooks cast the provider
 * to StashSettings and delegate to readConfig, writeConfig and validateConfig. checkEditor
 * supplies per-field checks to the registry and is reused by validateConfig.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel containing all controls for provider and account specification
 * for Bitbucket Server accounts.
 */
public final class BitbucketServerSettings extends HostingAccountEditor implements EditorChecker {

  // ============================================= Instance Fields =============================================

  private final SslClientCertificateSettings advancedPanel;

  private TextField accountEditor;
  private TrimmingTextField passwordEditor;
  private TextField serverUrlEditor;
  private CheckBoxField sshCheckBox;

  // ============================================= Setup =============================================

  public BitbucketServerSettings(@Nullable final ProviderEditContext uniqueChecker, @NotNull final ShellScope shellScope) {
    super(uniqueChecker);
    // The certificate panel exists from construction, but its controls are only built later, when
    // createNameField calls createControls.
    advancedPanel = new SslClientCertificateSettings(shellScope);
  }

  @Override
  public void checkEditor(@NotNull final Editor editor) throws ValidationException {
    // Editors are matched by identity, and any editor not owned by this panel passes without a
    // check.
    if (editor == accountEditor) {
      if (accountEditor.getValue() == null) {
        throw new ValidationException("Please enter your account (login).");
      }
    } else if (editor == passwordEditor) {
      // Passes when isBlank() is true or getValue() is non-null, so only a non-blank field whose
      // value is null fails.
      if (!(passwordEditor.isBlank() || passwordEditor.getValue() != null)) {
        throw new ValidationException("Please enter your password.");
      }
    } else if (editor == serverUrlEditor) {
      if (serverUrlEditor.getValue() == null) {
        throw new ValidationException("Please enter the root URL of your Bitbucket server.");
      }
    }
  }

  /**
   * Reads properties saved in instance of {@link StashSettings} into the account controls.
   */
  protected void readConfig(@NotNull final StashSettings settings) {
    // Calls the superclass hook directly because this class's loadAccount override calls back into
    // readConfig and would recurse.
    super.loadAccount(settings);
    accountEditor.setValue(settings.getAccount());
    passwordEditor.setValue2(settings.randomId());
    final ResourceUri rootUrl = settings.getRootUrl();
    // A missing root URL is passed on as null rather than turned into text.
    serverUrlEditor.setValue(rootUrl != null ? rootUrl.toString() : null);
    sshCheckBox.setChecked(settings.isUseSshUrl());
    advancedPanel.setCertificatePath(settings.getSslClientCertificate());
    advancedPanel.setPassword(settings.getSslClientCertificatePassword());
  }

  @Override
  protected void createNameField(@NotNull final Composite parent) {
    super.createNameField(parent);

    serverUrlEditor = new TextField("Server URL", false, parent);
    accountEditor = TextField.create("Account", parent);
    passwordEditor = new TrimmingTextField("Password", parent);
    sshCheckBox = new CheckBoxField("Use SSH instead of HTTPS to access repositories", parent);
    advancedPanel.createControls(parent);
  }

  @Override
  public void setupEditor(@NotNull final MnemonicAssigner pu) {
    super.setupEditor(pu);
    accountEditor.attachTo(pu);
    passwordEditor.attachTo(pu);
    serverUrlEditor.attachTo(pu);
    sshCheckBox.attachTo(pu);
    advancedPanel.setupEditor(pu);
  }

  @Override
  public void registerNameValidator(@NotNull final CheckerRegistry registry) {
    super.registerNameValidator(registry);

    // Only the three text fields are checked through this class, and the SSH checkbox gets no
    // check.
    registry.registerCheckingEditor(accountEditor, this);
    registry.registerCheckingEditor(passwordEditor, this);
    registry.registerCheckingEditor(serverUrlEditor, this);

    advancedPanel.registerEditors(registry);
  }

  @Override
  protected void addEditorTo(final ControlRow rowPanel, final Composite parent) {
    super.addEditorTo(rowPanel, parent);

    // Rows are laid out as the server URL alone, then account and password sharing one row, then
    // the checkbox across the full width, then the certificate panel.
    rowPanel.addControl(serverUrlEditor);
    rowPanel.nextRow();

    rowPanel.addControl(accountEditor);
    rowPanel.nextRow();
    rowPanel.addControl(passwordEditor);
    rowPanel.endRow();

    rowPanel.addFullWidth(sshCheckBox);
    rowPanel.endRow();

    advancedPanel.addToLayout(rowPanel);
  }

  /**
   * Validates the entered values and writes them into the passed settings.
   * If some account property has an illegal value an Exception is thrown.
   */
  public void validateConfig(@NotNull final StashSettings settings) throws FormValidationException {
    try {
      // Checks run in the order account, password, URL, and the first failure is rethrown with a
      // key and hint tied to that field, so settings are written only when all of them pass.
      checkEditor(accountEditor);
    } catch (final ValidationException e) {
      throw new FormValidationException(accountEditor, "sgStashaSettingsInvalidAccount", e.getMessage(), "If you don't have a Bitbucket Server account yet, contact your Administrator.");
    }

    try {
      checkEditor(passwordEditor);
    } catch (final ValidationException e) {
      throw new FormValidationException(passwordEditor, "sgStashaSettingsInvalidPassword", e.getMessage(), "Enter the password to access Bitbucket Server.");
    }

    // Parses the raw text rather than getValue, so the check sees exactly what the field contains.
    final ResourceUri serverUrl = ResourceUri.parse(serverUrlEditor.getText());
    // Requires a scheme of one or more letters and a non-empty host; text with no scheme gives an
    // empty string from nullToEmpty, which the + in the pattern rejects.
    if (!(StringUtils.nullToEmpty(serverUrl.getScheme()).matches("[a-zA-Z]+") &&
          !StringUtils.isNullOrEmpty(serverUrl.getHost(false)))) {
      throw new FormValidationException(serverUrlEditor, "sgStashaSettingsInvalidUrl", "The entered Server URL is invalid.",
                                     "Please check whether it is really correct and no part missing or duplicated.");
    }

    writeConfig(settings);
  }

  public void writeConfig(@NotNull final StashSettings settings) {
    // Mirrors readConfig field for field and calls the superclass hook so it does not recurse
    // through the saveAccount override.
    super.saveAccount(settings);
    settings.setAccount(accountEditor.getValue());
    settings.setPassword(passwordEditor.getProcessedText());
    settings.setRootUrl(ResourceUri.parse(serverUrlEditor.getText()));
    settings.setUseSshUrl(sshCheckBox.isChecked());
    settings.setSslClientCertificate(advancedPanel.getCertificatePath());
    settings.setSslClientCertificatePassword(advancedPanel.getPassword());
  }

  // ======================================== HostingAccountEditor ========================================

  @Override
  public void saveAccount(@NotNull final CachedProvider pm) {
    writeConfig((StashSettings)pm);
  }

  @Override
  protected void loadAccount(@NotNull final CachedProvider pm) {
    readConfig((StashSettings)pm);
  }

  @Override
  public void configure(@NotNull final CachedProvider pm) throws FormValidationException {
    // Validation ends in writeConfig, so a successful configure also stores the values.
    validateConfig((StashSettings)pm);
  }
}
