/*
 * Editor form for a self-hosted GitLab account with server URL, personal access token, SSH
 * checkbox and client-certificate section. Widgets are created in createNameField, and the setup,
 * registration, layout, load, save and link methods all dereference them, so those must run after
 * it. Field rules live in checkEditor, which serves both live per-field checks and the final
 * validate. configure checks URL and token before anything is saved into the account, and
 * loadAccount fills the fields back from one.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitLabSettingsPanel2
	extends HostingAccountEditor
	implements EditorChecker, AccessTokenSink {
	private final SslClientCertificateSettings tokenSection;
	private final ShellScope progress;
	private TextField urlField;
	private TrimmingTextField tokenField;
	private CheckBoxField sshCheckbox;

	public GitLabSettingsPanel2(@Nullable ProviderEditContext storage, @NotNull HasLicenseType settings, @NotNull ShellScope shell) {
		super(storage);

		this.progress = shell;

		LicenseType licensee = settings.getType();
		// A license type must be present; it is only checked here and not kept.
		Assertions.requireNotNull(licensee);
		this.tokenSection = new SslClientCertificateSettings(shell);
	}

	@Override
	public void checkEditor(@NotNull Editor editor) throws ValidationException {
		String token;
		if (editor == this.tokenField) {
			// A blank token is accepted without further checks.
			if (this.tokenField.isBlank()) {
				return;
			}

			token = this.tokenField.getValue();
			if (token == null) {
				throw new ValidationException("Please enter a Personal Access Token for your GitLab account.");
			}

			// Allowed characters follow AbstractHostingService.isValidToken: ASCII letters,
			// digits, '-' and '_'.
			if (!AbstractHostingService.isValidToken(token)) {
				throw new ValidationException("The entered token contains invalid characters. Do you want to have entered the correct token?");
			}
		}

		if (editor == this.urlField) {
			token = this.urlField.getValue();
			if (token == null) {
				throw new ValidationException("Please enter the root URL for the GitLab server.");
			}

			ResourceUri rawUrl = ResourceUri.parse(token);
			String scheme = rawUrl.getScheme();
			if (("http".equals(scheme) || "https".equals(scheme)) && rawUrl.getHost(false) != null) {
				return;
			}

			throw new ValidationException("The entered URL is invalid - it should look like https://server");
		}

	}

	protected void loadFromSettings(@NotNull GitLabAccount account) {
		super.loadAccount(account);
		this.tokenField.setValue2(account.randomId());
		this.sshCheckbox.setChecked(account.isUseSshUrl());

		// An account being loaded must already have a root URL, or requireNotNull fails.
		ResourceUri rootUrl = Assertions.requireNotNull(account.getUrl());
		this.urlField.setValue(rootUrl.toString());

		this.tokenSection.setCertificatePath(account.getCertificatePath());
		this.tokenSection.setPassword(account.getSslClientCertificatePassword());
	}

	@Override
	protected void createNameField(@NotNull Composite wizard) {
		super.createNameField(wizard);
		this.urlField = new TextField("Server URL", false, wizard);
		this.tokenField = new TrimmingTextField("Token", wizard);
		// A trim listener is attached to the token field.
		this.tokenField.addTrimListener();

		this.sshCheckbox = new CheckBoxField("Use SSH instead of HTTPS to access repositories", wizard);
		this.tokenSection.createControls(wizard);
	}

	@Override
	public void setupEditor(@NotNull MnemonicAssigner state) {
		super.setupEditor(state);

		this.tokenField.attachTo(state);
		this.sshCheckbox.attachTo(state);
		this.urlField.attachTo(state);

		this.tokenSection.setupEditor(state);
	}

	@Override
	public void registerNameValidator(@NotNull CheckerRegistry dispatcher) {
		super.registerNameValidator(dispatcher);

		dispatcher.registerCheckingEditor(this.tokenField, this);
		dispatcher.registerCheckingEditor(this.urlField, this);

		this.tokenSection.registerEditors(dispatcher);
	}

	@Override
	protected void addEditorTo(ControlRow layout, Composite parent) {
		super.addEditorTo(layout, parent);

		layout.add(this.urlField);
		layout.newRow();
		layout.add(this.tokenField);
		layout.newRow();

		String info = "Provide a 'personal access token' which you can generate in your <a href=\"\">GitLab account settings</a>.";
		// Clicking the link runs openTokenPage, which depends on the URL field already holding a
		// valid server URL.
		Link link = WidgetFactory.createLinkWithFont(info, DisplayManager.getDispatcher().getSystemFont(), (e) -> {
			this.openTokenPage();
		}, parent);

		layout.addControl(link, Alignment.BEGIN);
		layout.endRow();
		layout.addField(this.sshCheckbox);
		layout.endRow();
		this.tokenSection.addToLayout(layout);
	}

	public void validate(@NotNull GitLabAccount credentials) throws FormValidationException {
		// The URL check is skipped while the URL field has not been created; both failures are
		// reported on the token field.
		if (this.urlField != null) {
			try {
				this.checkEditor(this.urlField);
			} catch (ValidationException mp) {
				throw new FormValidationException(this.tokenField, "sgGitLabSettingsInvalidUrl", mp.getMessage(), "Try [http|https]://yourserver[:port].");
			}
		}

		try {
			this.checkEditor(this.tokenField);
		} catch (ValidationException mp) {
			throw new FormValidationException(this.tokenField, "sgGitLabSettingsInvalidToken", mp.getMessage(), "Use a Personal Access Token from your GitLab account.");
		}

		// Reached only when both checks pass, so an invalid form leaves the account unchanged.
		this.saveSettings(credentials);
	}

	public void saveSettings(@NotNull GitLabAccount account) {
		super.saveAccount(account);
		account.setManualAccessToken(this.tokenField.getProcessedText());
		account.setUseSshUrl(this.sshCheckbox.isChecked());
		// getNonNullValue gives parse a string even when the field is empty.
		account.setUrl(ResourceUri.parse(this.urlField.getNonNullValue()));

		account.setCertificatePath(this.tokenSection.getCertificatePath());
		account.setSslClientCertificatePassword(this.tokenSection.getPassword());
	}

	@Override
	public void setToken(String token) {
		this.tokenField.setValue(token);
	}

	private void openTokenPage() {
		ResourceUri rawUrl = ResourceUri.parse(this.urlField.getNonNullValue());
		String scheme = rawUrl.getScheme();
		// Uses the same http/https-and-host rule as checkEditor; on failure the URL field gets
		// focus and a warning explains why the link cannot open.
		if (!("http".equals(scheme) || "https".equals(scheme)) || rawUrl.getHost(false) == null) {
			this.urlField.focus();
			MessageDialog2.warn("sgGitLabNoUrl", "Personal Access Token", "Can't open the link without knowing your server's URL.", "Enter the Server URL before clicking this link.", false, this.progress).show(OptionHandler.NO_OP);
			return;
		}

		// Appends the profile token path to the server root, so root R opens R followed by
		// "/-/profile/personal_access_tokens".
		BrowserLauncher.open(ResourceUri.append(rawUrl, FsPath.fromPath("/-/profile/personal_access_tokens")).toString());
	}

	@Override
	public void saveAccount(@NotNull CachedProvider account) {
		// The account must be a GitLabAccount, or the cast throws; the same holds for loadAccount
		// and configure.
		this.saveSettings((GitLabAccount) account);
	}

	@Override
	protected void loadAccount(@NotNull CachedProvider account) {
		this.loadFromSettings((GitLabAccount) account);
	}

	@Override
	public void configure(@NotNull CachedProvider account) throws FormValidationException {
		this.validate((GitLabAccount) account);
	}

}
/*
 * Local Variables:
mode: java
c-basic-offset: 2
tab-width: 2
End:
*/
