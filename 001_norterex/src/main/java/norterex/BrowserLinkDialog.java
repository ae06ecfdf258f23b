/*
 * Builds a message dialog whose button row has a browser-launch button, an optional affirmation
 * button and a close button. Both static factories call the private constructor and differ only in
 * the icon constant they pass, infoType or warningType. The constructor hands the texts to
 * MessageDialog and wraps the label and URL in a BrowserOpenTask. createActionButton later turns
 * that task into the first button.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Message dialog with an additional button that opens the browser.
  */
public final class BrowserLinkDialog
extends MessageDialog
{
  public static BrowserLinkDialog createLinkDialog(
    @Nullable String statusCode,
    String title, String message, String description,
    String linkLabel, String url,
    boolean noInternet,
    ShellScope context
  ) {
    // The URL goes before the link label here because the constructor declares url ahead of label,
    // so swapping them would show the URL as the button text.
    return new BrowserLinkDialog(
      infoType,
      statusCode,
      title, message,
      description,
      url, linkLabel,
      noInternet,
      context
    );
  }

  public static BrowserLinkDialog createLinkDialogWithHelp(
    @Nullable String statusCode,
    String title,
    String message,
    String help,
    String linkLabel,
    String url,
    boolean noInternet,
    ShellScope context
  ) {
    return new BrowserLinkDialog(
      warningType,
      statusCode,
      title, message,
      help,
      url, linkLabel,
      noInternet,
      context
    );
  }

  private final BrowserOpenTask browser;
  private String affirmationLabel;
  private String cancelLabel = UiStrings.closeLabel();

  private BrowserLinkDialog(
    @NotNull MessageIcon icon,
    @Nullable String statusCode,
    @NotNull String title,
    @NotNull String message,
    String help,
    @NotNull String url,
    @NotNull String label,
    boolean noInternet,
    @NotNull ShellScope context
  ) {
    // The style value is fixed except for one extra bit, which is set only when noInternet is
    // true.
    super(
      // the style bits
      0x860 | (noInternet ? 65536 : 0),
      icon,
      statusCode,
      title,
      message,
      help,
      context
    );

    browser = new BrowserOpenTask(label, url, title, context);
  }

  @Override protected Button createActionButton(
    @NotNull ButtonPanel panel,
    @NotNull MnemonicAssigner assigner
  ) {
    // The browser button is created first and is the one returned as the action button. The
    // affirmation button is added only when affirmationLabel is non-null.
    Button button =
      createButton(browser, ButtonKind.OTHER, panel, assigner);

    if (this.affirmationLabel != null)
      createNamedButton(this.affirmationLabel, 2, ButtonKind.AFFIRMATION, panel, assigner);

    createNamedButton(this.cancelLabel, -1, ButtonKind.CANCEL, panel, null); // no shortcut

    return button;
  }


}
