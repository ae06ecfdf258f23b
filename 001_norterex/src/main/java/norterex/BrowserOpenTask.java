package norterex;

import org.jetbrains.annotations.Nullable;

/** Opens the browser, showing an error message on failure.
  */
public class BrowserOpenTask
extends Action
{
  /**
   * Returns false and shows the URL in a message box when the launcher fails, so the user can
   * still open it by hand.
   */
  public static boolean openBrowser(
    String url,
    String title,
    ShellScope context
  ) {
    if (BrowserLauncher.open(url)) {
      return true;
    } else {
      MessageDialogs.showErrorLater(
        "qOpenBrowserFailed",
        title,
        "Could not open your browser.",
        "Please open the following URL yourself in the browser:\n" + url,
        false,
        context,
        new ComponentKind[0]
      );

      return false;
    }
  }

  private final ShellScope context;
  private final String title;

  private String url;

  /**
   * Must run on the SWT thread; the valid state is computed before the URL is known, so the action
   * starts out invalid.
   */
  private BrowserOpenTask(String title, ShellScope context) {
    DisplayManager.checkSwtThread();

    this.context = context;
    this.title = title;
    refreshState();
  }

  /** Constructor.
    * @param label the button label.
    * @param url the URL to open.
    * @param title the title of the error message.
    * @param context the scoping component.
    */
  public BrowserOpenTask(
    @Nullable String label,
    String url,
    String title,
    ShellScope context
  ) {
    this(title, context);

    if (label != null)
      setText(label);

    // Setting the URL last recomputes the state, which enables the action once a non-null URL is
    // present.
    setUrl(url);
  }

  @Override protected boolean isEnabled() {
    // A null URL keeps the action disabled.
    return super.isEnabled() && this.url != null;
  }

  @Override protected void execute() {
    openUrl();
  }

  protected boolean openUrl() {
    return openBrowser(this.url, this.title, this.context);
  }

  private void setUrl(String url) {
    DisplayManager.checkSwtThread();

    this.url = url;
    refreshState();
  }


}
