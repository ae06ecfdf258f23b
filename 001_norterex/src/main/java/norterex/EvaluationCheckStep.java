package norterex;

import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * License page of the setup wizard. The user either evaluates the program, which requests an
 * evaluation license from the license server, or registers an existing license file (or fetches
 * one from an on-premise license server). Either way the license agreement has to be accepted
 * first. Next does not simply move on: the wizard continues only once
 * {@link WizardFlow#onStart} or {@link WizardFlow#onLicenseChanged} accepted a license, and the
 * license is always checked by the {@link ActivationManager}.
 */
public abstract class EvaluationCheckStep extends WizardStep {

  private static final Logger2 LOG = Log.getLogger("q.setup.license");

  @NotNull
  private final String id;
  @NotNull
  private final String licenseUrl;
  @NotNull
  private final LicenseOption licenseOption;
  private RadioField evaluateOption;
  private RadioField registerOption;
  private CheckBoxField agreeCheckBox;
  @Nullable
  private ExpiredLicensePanel licensePanel;
  private Control licensePanelControl;
  /**
   * The license panel's check whether a license file or server was entered, with the editor it
   * belongs to.
   */
  @Nullable
  private Editor targetEditor;
  @Nullable
  private EditorChecker targetChecker;
  /**
   * Starts active; setActive turns input off while a background search runs.
   */
  private boolean active = true;
  /**
   * True while a license request or registration runs. It disables the controls and makes Next do
   * nothing.
   */
  private boolean working;

  /**
   * Checked before an evaluation is requested. A false result stops the request; the
   * implementation tells the user why.
   */
  protected abstract boolean checkNotOutdated();

  protected EvaluationCheckStep(@NotNull String title,
                                @NotNull String id,
                                @NotNull Wizard wizard,
                                @NotNull String licenseUrl,
                                @NotNull LicenseOption licenseOption) {
    super(title, wizard);
    this.id = id;
    this.licenseUrl = licenseUrl;
    this.licenseOption = licenseOption;
  }

  /**
   * The step's id; it also starts the ids of the message dialogs the step shows.
   */
  @NotNull
  public final String getId() {
    return id;
  }

  @Override
  public String getDescription() {
    return "Please choose how you want to use " + GitUser.getAuthorEmail() + " and accept the license agreement.";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    WizardFlow flow = getFlow();
    ActivationManager activation = flow.getActivation();

    Composite panel = WidgetFactory.createPanel(parent);
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    panel.setLayout(layout);

    ButtonGroup group = new ButtonGroup();
    evaluateOption = new RadioField("Evaluate " + GitUser.getAuthorEmail() + " for commercial use", group, panel);
    evaluateOption.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    registerOption = new RadioField(licenseOption.getRegisterTitle(), group, panel);
    registerOption.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    // The file or server of an existing license is entered in the panel also used when a
    // license has expired; a registered license comes back through applyLicense.
    licensePanel = new ExpiredLicensePanel(null,
                                           activation.createUpdater(flow.getStatus()),
                                           activation.getLicenseEvents(),
                                           activation.getLicenseStorage(),
                                           false,
                                           flow.getShellScope()) {
      @Override
      protected boolean isCancelled() {
        // The panel's work stops once the wizard window is gone.
        return EvaluationCheckStep.this.getWizard().isDisposed();
      }

      /**
       * The panel enables its controls again when a registration ended without a license; the
       * page then takes input again, too.
       */
      @Override
      public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        // setWorking(false) calls back here through updateEnabled, but working is already false by
        // then, so the call does not repeat.
        if (enabled && EvaluationCheckStep.this.working) {
          EvaluationCheckStep.this.setWorking(false);
        }
      }

      @Override
      protected void applyLicense(@NotNull SignedLicense newLicense, boolean server) {
        // Cleared before the flow sees the license, so the page is not left busy whatever
        // onLicenseChanged does.
        EvaluationCheckStep.this.setWorking(false);
        EvaluationCheckStep.this.getFlow().onLicenseChanged(newLicense);
      }
    };
    licensePanelControl = licensePanel.createControl(false, panel, panel::layout);
    // Both of the panel's checks test the same thing, so the first one is kept.
    licensePanel.registerCheckers((editor, checker) -> {
      // Only the first editor and checker are kept; later ones are ignored.
      if (targetChecker == null) {
        targetEditor = editor;
        targetChecker = checker;
      }
    });
    GridData panelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    // Indented so the panel reads as part of the register option above it.
    panelData.horizontalIndent = 20;
    licensePanelControl.setLayoutData(panelData);

    // An empty label that serves as a gap before the agreement check box.
    Label gap = WidgetFactory.createLabel(panel);
    gap.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    agreeCheckBox = new CheckBoxField("I have read and accept the license agreement", panel);
    agreeCheckBox.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    Control agreementLink = WidgetFactory.createLink("<a>Show the license agreement</a>",
                                                     event -> BrowserOpenTask.openBrowser(licenseUrl, getName(), flow.getShellScope()),
                                                     panel);
    agreementLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    // Any change of the options or the check box recomputes which controls are enabled.
    EditorListener listener = editor -> updateEnabled();
    evaluateOption.addListener(listener);
    registerOption.addListener(listener);
    agreeCheckBox.addListener(listener);
    // Evaluation is the default choice. updateEnabled is called directly, so the first state does
    // not depend on the listener firing.
    evaluateOption.setChecked(true);
    updateEnabled();
    return panel;
  }

  @Override
  public void activate() {
    super.activate();
    // The license may have been settled while the page was hidden.
    updateEnabled();
  }

  /**
   * Whether the page accepts input; the setup keeps it inactive while a background search runs.
   */
  public void setActive(boolean active) {
    this.active = active;
    updateEnabled();
  }

  /**
   * Next: nothing happens until the agreement is accepted and a license was requested or
   * registered. Once the wizard has a license, Next just moves on.
   */
  @Override
  protected void runSafely(@NotNull Runnable request) {
    WizardFlow flow = getFlow();
    // Once a license is settled, Next moves on even while the page is inactive or busy.
    if (flow.isLicenseSettled()) {
      request.run();
      return;
    }
    // evaluateOption is null before createControl has run. working blocks a second request while
    // one runs.
    if (!active || working || evaluateOption == null) {
      return;
    }
    if (!agreeCheckBox.isChecked()) {
      getWizard().showMessage("Please accept the license agreement to continue.", true);
      return;
    }
    if (evaluateOption.isChecked()) {
      // Checked before working is set, so a refusal leaves the page editable.
      if (!checkNotOutdated()) {
        return;
      }
      LOG.info("Requesting evaluation license");
      // Set before the request, so a quick second Next is ignored. onRequestFinished or
      // applyLicense clears it.
      setWorking(true);
      flow.requestEvaluation(this);
      return;
    }

    ExpiredLicensePanel panel = licensePanel;
    if (panel == null) {
      return;
    }
    URI serverUri = panel.getServerUri();
    // An entered server takes precedence over a license file.
    if (serverUri != null) {
      LOG.info("Fetching license from on-premise server " + serverUri);
      setWorking(true);
      flow.fetchOnPremiseLicense(serverUri, this);
      return;
    }
    // Uses the panel's own check of the entered file.
    if (!hasLicenseTarget()) {
      getWizard().showMessage("Please specify the license file you have received.", true);
      return;
    }
    setWorking(true);
    // working is cleared by applyLicense, or by setControlsEnabled(true) when the registration
    // ends without a license.
    panel.registerFile();
  }

  /**
   * The request for a license has ended without one; the page takes input again.
   */
  final void onRequestFinished() {
    setWorking(false);
  }

  @NotNull
  final String getDialogId(@NotNull String suffix) {
    // For example, id "license" and suffix ".failed" give "license.failed".
    return id + suffix;
  }

  private void setWorking(boolean working) {
    this.working = working;
    updateEnabled();
  }

  private boolean hasLicenseTarget() {
    // False as well when the panel has registered no checker.
    if (targetEditor == null || targetChecker == null) {
      return false;
    }
    try {
      // checkEditor throws ValidationException when no usable file or server is entered.
      targetChecker.checkEditor(targetEditor);
      return true;
    }
    catch (ValidationException ex) {
      return false;
    }
  }

  @NotNull
  private WizardFlow getFlow() {
    return (WizardFlow) getWizard();
  }

  private void updateEnabled() {
    // Before createControl or after disposal there are no controls to update.
    if (evaluateOption == null || licensePanelControl == null || licensePanelControl.isDisposed()) {
      return;
    }
    // Everything is disabled once a license is settled, and while busy or inactive.
    boolean enabled = active && !working && !getFlow().isLicenseSettled();
    evaluateOption.setEnabled(enabled);
    registerOption.setEnabled(enabled);
    agreeCheckBox.setEnabled(enabled);
    if (licensePanel != null) {
      // The license panel takes input only when the register option is chosen.
      licensePanel.setControlsEnabled(enabled && registerOption.isChecked());
    }
  }
}
