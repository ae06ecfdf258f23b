/*
 * Dialog shown when an evaluation certificate could not be requested automatically. It shows a
 * link to the request URL and a text field where the user pastes the certificate. The field is
 * checked by parsing its text through the EvaluationClient, and the parsed Evaluation is kept for
 * getCertificate.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class ManualEvaluationRequest extends ConfigurableDialog {

  private final String url;
  private final EvaluationClient requester;
  private MultiLineTextField certificateText;
  private Evaluation certificate;

  public ManualEvaluationRequest(@NotNull String url, @NotNull EvaluationClient requester,
      @NotNull ShellScope parent) {
    super(67696, "scEvaluationManualRequest",
        "Request evaluation manually", GitUser.getAuthorEmail() + " has failed to automatically request an evaluation certificate.", parent);
    this.requester = requester;
    this.url = url;
    setTitle("Activation");
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    Composite body = WidgetFactory.createPanel(parent);

    certificateText = new MultiLineTextField(null, true, 100, 100, body);

    getEditorRegistrar().registerCheckingEditor(certificateText, (editor) -> {
      // A parse failure becomes a ValidationException carrying the LicenseException message, and
      // certificate keeps its previous value.
      if (editor == certificateText) {
        try {
          this.certificate = (Evaluation) requester.parseEncodedResponse(certificateText.getValue());
        } catch (LicenseException e) {
          throw new ValidationException(e.getMessage());
        }
      }
    });

    // The width is scaled by the DPI factor, for example 700 becomes 1400 at a factor of 2.
    int labelWidth = 700 * WidgetUtils.getDpiFactorOf(body);
    LayoutBuilder layout = LayoutBuilder.begin(body);

    layout.add(ControlFactory.createLabelWithOptions(LabelFactory
        .withColon("Click [" + url
            + " this link] to manually request the evaluation license in your browser and paste the received certificate here"),
        DisplayManager.getDispatcher().getFont(), labelWidth, body,
        new UrlLinkAction()));

    layout.nextRow();
    layout.add(certificateText.getControl());

    return body;
  }

  /**
   * Null until the pasted text has parsed once; after that it holds the last successful parse.
   */
  public Evaluation getCertificate() {
    return certificate;
  }
}
