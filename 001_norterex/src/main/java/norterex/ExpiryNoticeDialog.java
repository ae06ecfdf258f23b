package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Tells that the evaluation has expired, with the purchase and free-license links, and offers to
 * copy the Evaluation-IDs, e.g. for a support request.
 */
class ExpiryNoticeDialog extends MessageDialog {
  private final List copyText;

  ExpiryNoticeDialog(@NotNull RegistrationLink registration, @NotNull List copyText) {
    // Not tied to a window: the notice may show before any window is open.
    super(warningType, "scEvaluationExpiredNotice", "Evaluation", "Your evaluation has expired.",
        buildText(registration), DisplayManager.getPlatformHelper().getShellScope());
    this.copyText = copyText;
    // The bracketed "[url text]" parts of the detail become links.
    setActionHandlers(new DialogOptions(), BrowserHyperlinkHandler.LINK_ACTION);
  }

  @Override
  protected Button createActionButton(@NotNull ButtonPanel panel, @NotNull MnemonicAssigner assigner) {
    EvaluationReminder.addCopyIdLink(copyText, panel);
    // The copy link for the Evaluation-IDs is added to the button panel, then Close, the only
    // button, with id 2.
    return createNamedButton(UiStrings.closeLabel(), 2, ButtonKind.AFFIRMATION, panel, assigner);
  }

  @NotNull
  private static String buildText(@NotNull RegistrationLink link) {
    // The "[url text]" form ends the URL at the first space, so the URLs must not contain spaces.
    return "To continue using " + GitUser.getAuthorEmail() + ", you will have to register a license file.\n\n" +
        "In a commercial environment you need to [" + link.purchaseUrl + " purchase a license].\n\n" +
        "For [" + link.registerUrl + " certain uses] we grant free licenses.";
  }
}
