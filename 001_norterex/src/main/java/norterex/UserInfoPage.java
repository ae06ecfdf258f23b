/*
 * Wizard page for the default Git user name and email. loadRepository reads them from the Git
 * settings into the editor. runSafely copies the editor's values into userConfig before running
 * the action, and saveRepository writes userConfig back. Edits therefore reach the saved config
 * only after runSafely has run.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class UserInfoPage extends WizardPage {

  /**
   * saveRepository writes the values held here, not the editor's current contents.
   */
  private final GitUserConfig userConfig = new GitUserConfig();
  private final UserIdentityEditor editor = new UserIdentityEditor();

  public UserInfoPage(@NotNull SetupWizard wizard) {
    super("User Information", wizard);
    if (wizard == null) {
      throwArgumentNull(0);
    }
  }

  @Override
  public String getDescription() {
    final String suffix;
    // The home prefix is added only off Windows, giving "~/.gitconfig" there and ".gitconfig" on
    // Windows.
    if (Platform2.isWindows()) {
      suffix = "";
    } else {
      suffix = "~/";
    }
    return "User name and email will be stored as part of your commits. Here you can configure the default values which are stored in " +
      suffix + ".gitconfig.";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite composite) {
    if (composite == null) {
      throwArgumentNull(1);
    }
    // A null control from the editor throws IllegalStateException instead of being returned.
    final Control control = editor.createControl(getState(), composite);
    if (control == null) {
      throwArgumentNull(2);
    }
    return control;
  }

  @Override
  protected void runSafely(@NotNull Runnable runnable) {
    if (runnable == null) {
      throwArgumentNull(3);
    }
    final Pair pair = editor.getValue();
    userConfig.setUserName((String) pair.first);
    userConfig.setUserEmail((String) pair.second);
    runnable.run();
  }

  public boolean loadRepository(@NotNull GitExecutableSettings settings) {
    if (settings == null) {
      throwArgumentNull(4);
    }
    // Validation is enabled only when loading succeeded; the editor shows the loaded values either
    // way.
    final boolean result = userConfig.load(settings);
    editor.setValidationEnabled(result);
    editor.setValues(userConfig.getUserName(), userConfig.getUserEmail());
    return result;
  }

  public void saveRepository(@NotNull GitExecutableSettings settings) {
    if (settings == null) {
      throwArgumentNull(5);
    }
    userConfig.save(settings);
  }

  public boolean isConfigured() {
    return userConfig.hasUser();
  }

  /**
   * Index 2 reports a null return with IllegalStateException; all others throw
   * IllegalArgumentException with position 0.
   */
  private static void throwArgumentNull(int index) {
    String message;
    switch (index) {
      case 2:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int count;
    switch (index) {
      case 2:
        count = 0;
        break;
      default:
        count = 1;
        break;
    }
    Object[] args = new Object[count];
    switch (index) {
      case 2:
        break;
      default:
        args[0] = "0";
        break;
    }
    String formatted = String.format(message, args);
    RuntimeException error;
    switch (index) {
      case 2:
        error = new IllegalStateException(formatted);
        break;
      default:
        error = new IllegalArgumentException(formatted);
        break;
    }
    throw error;
  }
}
