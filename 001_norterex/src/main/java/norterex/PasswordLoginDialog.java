/*
 * Login dialog that collects a password, plus a user name when none was passed in, and writes the
 * result into a StoredHttpPassword. A given user name is shown read-only, otherwise an editable,
 * prefilled field is used; the text fields are validated through checkEditor. hasChildShells
 * copies the entered values into the entry and, when the store checkbox is checked, calls the
 * superclass method only after the password holder has loaded through the prompt service.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PasswordLoginDialog extends ConfigurableDialog implements EditorChecker {

  /**
   * Only the initial state of the checkbox; hasChildShells reads the checkbox itself.
   */
  private final boolean storePassword;
  @NotNull
  private final StoredHttpPassword credentials;
  private final PasswordService progressListener;
  private final String repositoryUrl;

  private TextField userNameField;
  private LabelledField userNameLabel;
  private TrimmingTextField passwordField;
  private CheckBoxField storePasswordCheckbox;

  private String userName;
  private String password;

  public PasswordLoginDialog(@NotNull String repositoryUrl, @Nullable String userName, boolean storePassword, @NotNull StoredHttpPassword credentials, @Nullable PasswordService progressListener, @NotNull ShellScope uiContext) {
    // The description mentions the user name only when none was passed in.
    super(67696, "sgHttpPasswordCredentials", buildTitle(repositoryUrl), describe(userName == null), uiContext);

    this.repositoryUrl = repositoryUrl;
    this.userName = userName;
    this.storePassword = storePassword;
    this.credentials = credentials;
    this.progressListener = progressListener;

    setActionLabel("Login");

    getDefaultButton().setText("Login");
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    parent = WidgetFactory.createPanel(parent);

    if (userName != null) {
      userNameLabel = ReadOnlyTextField.create("User Name", userName, parent);
    }
    else {
      userNameField = TextField.create("User Name", parent);
      userNameField.setValue(getHostName(repositoryUrl));
    }

    passwordField = new TrimmingTextField("Password", parent);
    passwordField.setLimit(15);

    storePasswordCheckbox = new CheckBoxField("Store password", parent);
    storePasswordCheckbox.setChecked(storePassword);

    final CheckerRegistry registrar = getEditorRegistrar();
    if (userNameField != null) {
      registrar.registerCheckingEditor(userNameField, this);
    }
    registrar.registerCheckingEditor(passwordField, this);

    if (userNameField != null) {
      userNameField.addListener(uiTracker);
    }
    passwordField.addListener(uiTracker);
    storePasswordCheckbox.addListener(uiTracker);

    final ControlRow row = ControlRow.create(parent);
    row.addElement(userNameField != null ? userNameField : userNameLabel);
    row.newRow();
    row.addElement(passwordField);
    row.newRow();
    row.addRowWrapped(storePasswordCheckbox);

    return parent;
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Checks both fields whichever editor triggered the call: an enabled user name field without
    // value or a password without value fails.
    if (userNameField != null && userNameField.isEnabled() && userNameField.getValueOrNull() == null) {
      throw new ValidationException();
    }
    if (passwordField.getValueOrNull() == null) {
      throw new ValidationException();
    }
  }

  @Override
  protected void setInitialFocus() {
    // Focus goes to the user name only when it is editable and still empty, e.g. when the URL
    // carries no user part.
    if (userNameField != null && userNameField.getValueOrNull() == null) {
      userNameField.setFocus();
    }
    else {
      passwordField.setFocus();
    }
  }

  @Override
  protected void hasChildShells() {
    // When validation does not pass, nothing is copied and the superclass method is not called.
    if (!isRegistryValid()) {
      return;
    }
    if (userNameField != null) {
      userName = userNameField.getValue();
    }
    password = passwordField.getValue();
    // For a read-only user name this writes back the name passed in; accepted is set true so the
    // entry passes authenticate's reuse check.
    credentials.setUserName(userName);
    credentials.setAccepted(true);
    final CredentialHolder passwordHolder = credentials.getPasswordHolder();
    passwordHolder.setSecret(password);

    // Without storing, the superclass method runs at once; with storing it runs only from the load
    // callback, so it is skipped if onEnabled never fires.
    if (!storePasswordCheckbox.isChecked()) {
      super.hasChildShells();
      return;
    }

    passwordHolder.load(progressListener, new BooleanDispatcher() {
      @Override
      public void onEnabled() {
        PasswordLoginDialog.super.hasChildShells();
      }
    });
  }

  public String getUserName() {
    return this.userName;
  }

  public String getPassword() {
    return this.password;
  }

  @Nullable
  private static String getHostName(String repositoryUrl) {
    final ResourceUri uri = ResourceUri.parse(repositoryUrl);
    return uri.getUser();
  }

  private static String describe(boolean includeUserName) {
    final String result;
    if (includeUserName) {
      result = "Provide the user name and password for authenticating to the repository.";
    }
    else {
      result = "Provide the password for authenticating to the repository.";
    }
    return result;
  }

  private static String buildTitle(String repositoryUrl) {
    final StringBuilder result = new StringBuilder();
    result.append("Login to '");
    result.append(repositoryUrl);
    result.append("'");
    return result.toString();
  }
}
