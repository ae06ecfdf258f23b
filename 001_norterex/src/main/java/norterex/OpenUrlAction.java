/*
 * Action that opens a fixed web address in the browser. Two factories build the documentation and
 * feedback variants. The title string is passed as the first argument of the warning shown when
 * the browser cannot be opened.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class OpenUrlAction extends Action {
  private final String title;
  private final String url;
  private final ShellScope owner;

  public static Action createDocumentationAction(@NotNull ShellScope app) {
    return new OpenUrlAction("sgOpenDocumentationFailed", "https://docs.example/product/documentation/" + NorteRexBuild.getInstance().getDownloadUrl() + "/show", app);
  }

  public static Action createUserechoAction(@NotNull ShellScope app) {
    return new OpenUrlAction("sgOpenUserechoFailed", "https://feedback.example", app);
  }

  private OpenUrlAction(String title, String url, @NotNull ShellScope owner) {
    super();
    this.title = title;
    this.url = url;
    this.owner = owner;
  }

  protected void execute() {
    // On failure, the warning includes the full URL so the user can open it by hand.
    if (!BrowserLauncher.open(this.url)) {
      MessageDialogs.showWarningLater(this.title, this.getText(), "Could not open your browser.", "Please open the following URL yourself in the browser: " + this.url, false, this.owner, new ComponentKind[0]);
    }

  }
}
