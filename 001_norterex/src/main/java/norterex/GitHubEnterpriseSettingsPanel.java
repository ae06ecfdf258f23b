/*
 * Account editor for a GitHub Enterprise server that holds a server URL, an access token, an
 * SSH/HTTPS choice and SSL client certificate settings. The constructor asserts a commercial
 * license type. createNameField must build the controls before loading, layout, mnemonic or
 * validator setup use them. configure runs validate, which checks the URL and both fields before
 * saveSettings copies the values back into the account. The generic CachedProvider overrides cast
 * to GitHubAccountData, so any other account type fails with a ClassCastException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubEnterpriseSettingsPanel extends HostingAccountEditor implements EditorChecker
{
  /**
   * Owns the certificate path and password controls, which load, save, layout and validator
   * registration each delegate to.
   */
  private final SslClientCertificateSettings gitHubOptions;
  private TrimmingTextField tokenField;
  @Nullable
  private String apiToken;
  private TextField serverUrlField;
  private CheckBoxField sshCheckbox;

  public GitHubEnterpriseSettingsPanel(@Nullable ProviderEditContext owner, @NotNull HasLicenseType flags, @NotNull ShellScope shellScope)
  {
    super(owner);
    Assertions.assertTrue(flags.getType().isCommercial());
    this.gitHubOptions = new SslClientCertificateSettings(shellScope);
  }

  @Override
  public void checkEditor(@NotNull Editor nc) throws ValidationException
  {
    if (nc == this.tokenField)
    {
      // A blank token passes this check, and only a non-blank entry whose getValue is null is
      // rejected.
      if (!this.tokenField.isBlank() && this.tokenField.getValue() == null)
        throw new ValidationException("Please enter the API token.");
    }
    else if (nc == this.serverUrlField && this.serverUrlField.getValue() == null)
    {
      throw new ValidationException("Please enter the root URL of your GitHub Enterprise server.");
    }
  }

  protected void loadSettings(@NotNull GitHubAccountData settings)
  {
    super.loadAccount(settings);
    // The token field is filled from randomId, while the scopes go to apiToken rather than into
    // any control.
    this.tokenField.setValue2(settings.randomId());
    this.apiToken = settings.getTokenScopes();
    this.sshCheckbox.setChecked(settings.isUseSshUrl());
    ResourceUri rootUrl = settings.getRootUrl();
    // An account with no root URL shows an empty text field instead of failing on null.
    this.serverUrlField.setValue(rootUrl != null ? rootUrl.toString() : "");
    this.gitHubOptions.setCertificatePath(settings.getSslClientCertificate());
    this.gitHubOptions.setPassword(settings.getSslClientCertificatePassword());
  }

  @Override
  protected void createNameField(@NotNull Composite parent)
  {
    super.createNameField(parent);
    this.serverUrlField = new TextField("Server URL", false, parent);
    this.tokenField = new TrimmingTextField("Token", parent);
    this.tokenField.addTrimListener();
    this.sshCheckbox = new CheckBoxField("Use SSH instead of HTTPS to access repositories", parent);
    // The certificate controls are created last, so they appear below the SSH checkbox.
    this.gitHubOptions.createControls(parent);
  }

  @Override
  public void setupEditor(@NotNull MnemonicAssigner pu)
  {
    super.setupEditor(pu);
    this.tokenField.registerMnemonic(pu);
    this.sshCheckbox.attachTo(pu);
    this.serverUrlField.registerMnemonic(pu);
    this.gitHubOptions.setupEditor(pu);
  }

  @Override
  public void registerNameValidator(@NotNull CheckerRegistry ng)
  {
    super.registerNameValidator(ng);
    ng.registerCheckingEditor(this.tokenField, this);
    ng.registerCheckingEditor(this.serverUrlField, this);
    this.gitHubOptions.registerEditors(ng);
  }

  @Override
  protected void addEditorTo(ControlRow pg, Composite parent)
  {
    super.addEditorTo(pg, parent);
    pg.add(this.serverUrlField);
    pg.newRow();
    pg.add(this.tokenField);
    pg.newRow();
    pg.addAligned(ControlFactory.createFormattedLabel("Provide a 'personal access token' which you can generate in your GitHub account settings.", DisplayManager.getDispatcher().getDefaultStyle(), parent), Alignment.BEGIN);
    pg.addGap();
    pg.addSpanning(this.sshCheckbox);
    pg.addGap();
    this.gitHubOptions.addToLayout(pg);
  }

  public void validate(@NotNull GitHubAccountData settings) throws FormValidationException
  {
    // The check is case-insensitive, so a URL such as "GitHub.COM/x" is rejected like
    // "github.com".
    String baseUrl = this.serverUrlField.getNonNullValue().toLowerCase();
    if (baseUrl.contains("github.com"))
      throw new FormValidationException(this.serverUrlField, "sgGitHubSettingsInvalidRootUrl", "A GitHub Enterprise instance can't be located at 'github.com'.", "Do you mean to configure a corporate GitHub account instead?");

    try
    {
      this.checkEditor(this.serverUrlField);
      this.checkEditor(this.tokenField);
    }
    catch (ValidationException mp)
    {
      // The message from the failing check is kept, and the explanation names the author email
      // reported by GitUser.
      throw new FormValidationException(this.tokenField, "sgGitHubSettingsInvalidApiToken", mp.getMessage(), "Enter the API token for " + GitUser.getAuthorEmail() + " to access GitHub.");
    }

    this.saveSettings(settings);
  }

  public void saveSettings(@NotNull GitHubAccountData settings)
  {
    super.saveAccount(settings);
    String s = this.tokenField.getProcessedText();
    settings.setToken(s);
    // Scopes survive only for a token starting with "gho_". For example, "gho_abc" writes back the
    // loaded apiToken, while any other token or a null token clears the scopes.
    settings.setTokenScopes(s != null && s.startsWith("gho_") ? this.apiToken : null);
    settings.setUseSshUrl(this.sshCheckbox.isChecked());
    // getNonNullValue supplies a non-null string, so parse always receives text even when the
    // field is empty.
    settings.setRootUrl(ResourceUri.parse(this.serverUrlField.getNonNullValue()));
    settings.setSslClientCertificate(this.gitHubOptions.getCertificatePath());
    settings.setSslClientCertificatePassword(this.gitHubOptions.getPassword());
  }

  @Override
  public void saveAccount(@NotNull CachedProvider pm)
  {
    this.saveSettings((GitHubAccountData) pm);
  }

  @Override
  protected void loadAccount(@NotNull CachedProvider pm)
  {
    this.loadSettings((GitHubAccountData) pm);
  }

  @Override
  public void configure(@NotNull CachedProvider pm) throws FormValidationException
  {
    this.validate((GitHubAccountData) pm);
  }
}
