package norterex;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the setup wizard, which cannot be finished without a usable license.
 * <p>
 * The subclass creates its pages in {@link #initPages}; one of them is the license page
 * ({@link #getDefaultPage}). The page shown when the wizard opens is the start page. When the
 * shell opens, the flow begins as if Back had been pressed on the start page ({@link #goBack}),
 * which a subclass uses to run what has to happen before the first real step.
 * <p>
 * Next first asks the current page ({@link WizardStep#runSafely}) and then moves to the next page
 * that is not disabled ({@link #setPageEnabled}); Back returns to the page Next came from. Once a
 * license is accepted ({@link #onStart}), the license page is left for the start page, and Next
 * on the start page goes on with the page after the license page. Until then, the wizard offers
 * no Finish.
 */
public abstract class WizardFlow extends Wizard {

  private static final Logger2 LOG = Log.getLogger("q.wizard.license");

  @NotNull
  private final LicenseStatus2 status;
  @NotNull
  private final ActivationManager activation;
  @NotNull
  private final Executor executor;
  private final Set<WizardStep> disabledPages = new HashSet<>();
  private final Deque<WizardStep> history = new ArrayDeque<>();
  @Nullable
  private WizardStep startPage;
  /**
   * Where Next on the start page leads once the license is accepted.
   */
  @Nullable
  private WizardStep resumePage;
  private boolean licenseSettled;

  /**
   * Creates the pages; runs when the wizard's content is built, before the first page is shown.
   */
  protected abstract void initPages();

  /**
   * The license page.
   */
  @NotNull
  protected abstract EvaluationCheckStep getDefaultPage();

  protected WizardFlow(@NotNull String windowId,
                       @NotNull LicenseStatus2 status,
                       @NotNull ActivationManager activation,
                       @NotNull Executor executor,
                       @NotNull ShellScope shellScope) {
    super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MIN, windowId, shellScope);
    this.status = status;
    this.activation = activation;
    this.executor = executor;
  }

  @Override
  protected final void prepareAndShow() {
    initPages();
  }

  @Override
  protected final void onOpened() {
    super.onOpened();
    onShellOpened(getShell());
  }

  /**
   * Remembers the start page and begins the flow. A license that is already usable needs no
   * license page.
   */
  protected void onShellOpened(@NotNull Shell shell) {
    startPage = getCurrentPage();
    if (status.isUsable() && activation.getLicenseStatus().isUsable()) {
      onStart(activation.createLicenseView());
    }
    goBack();
  }

  /**
   * Back: returns to the page Next came from. On the start page, where there is nothing to return
   * to, the flow begins again; a subclass decides what that means.
   */
  public void goBack() {
    while (!history.isEmpty()) {
      WizardStep page = history.pop();
      if (isPageAvailable(page)) {
        showPage(page);
        return;
      }
    }
    // A page reached by a jump goes back to the available page before it. The start page is the
    // first page, so there is nothing before it.
    if (startPage == null || getCurrentPage() == startPage) {
      return;
    }
    do {
      super.previous();
    } while (!isPageAvailable(getCurrentPage()) && getCurrentPage() != startPage);
  }

  @Override
  public final void previous() {
    goBack();
  }

  /**
   * Next: the current page has decided through its request (runSafely) that the wizard moves on.
   */
  @Override
  public final void next() {
    DisplayManager.checkSwtThread();
    if (!isDisposed()) {
      advance();
    }
  }

  /**
   * Until a license is accepted there is always a next page: the license page.
   */
  @Override
  boolean hasNextPage() {
    return super.hasNextPage() || !licenseSettled || (getCurrentPage() == startPage && resumePage != null);
  }

  /**
   * Escape and the window's close button. Closes the wizard unless a subclass decides otherwise.
   */
  @Override
  protected final void cancel() {
    onCancel();
  }

  protected void onCancel() {
    super.cancel();
  }

  /**
   * Called with whether the accepted license lets the user decide the options that depend on it;
   * that is the case for commercial licenses, including the evaluation.
   */
  protected void setTestMode(boolean z) {
  }

  /**
   * A license file was registered on the license page. It is installed, which checks it; only a
   * license that passes is accepted.
   */
  public void onLicenseChanged(@NotNull SignedLicense license) {
    try {
      activation.installLicense(license);
    }
    catch (LicenseException2 ex) {
      LOG.warn("License not installed: " + ex.message);
      getDefaultPage().onRequestFinished();
      MessageDialogs.showInfoLater(getDefaultPage().getDialogId("Invalid"), getTitle(), ex.message, ex.details, false, getShellScope());
      return;
    }
    LicenseStatus2 licenseStatus = activation.getLicenseStatus();
    if (!licenseStatus.isUsable()) {
      getDefaultPage().onRequestFinished();
      MessageDialogs.showInfoLater(getDefaultPage().getDialogId("NotUsable"), getTitle(),
                                 "The registered license can't be used.",
                                 "The license check reported '" + licenseStatus.getCode() + "'.", false, getShellScope());
      return;
    }
    onStart(activation.createLicenseView());
  }

  /**
   * A usable license is in place: the license page is done, and the flow goes on with the start
   * page.
   */
  protected void onStart(@NotNull LicenseDetails details) {
    LOG.info("License accepted: " + details.getType());
    licenseSettled = true;
    setTestMode(details.getType().isCommercial());
    EvaluationCheckStep licensePage = getDefaultPage();
    licensePage.onRequestFinished();
    if (getCurrentPage() != licensePage) {
      setPageEnabled(licensePage, false);
      return;
    }
    // The page after the license page is where the start page leads from now on.
    resumePage = null;
    while (super.hasNextPage()) {
      super.next();
      if (isPageAvailable(getCurrentPage())) {
        resumePage = getCurrentPage();
        break;
      }
    }
    setPageEnabled(licensePage, false);
    history.clear();
    if (startPage != null && startPage != licensePage) {
      showPage(startPage);
    } else if (resumePage == null) {
      finish();
    }
  }

  public final boolean isPageAvailable(@NotNull WizardStep page) {
    return hasPage(page) && !disabledPages.contains(page);
  }

  /**
   * A disabled page is skipped by Next and Back.
   */
  public final void setPageEnabled(@NotNull WizardStep page, boolean enabled) {
    if (enabled) {
      disabledPages.remove(page);
    } else {
      disabledPages.add(page);
    }
  }

  @NotNull
  public final String getWindowTitle() {
    return getTitle();
  }

  /**
   * The wizard's shell; work for the wizard stops once it is disposed.
   */
  @NotNull
  public final Shell getControl() {
    return getShell();
  }

  final boolean isLicenseSettled() {
    return licenseSettled;
  }

  @NotNull
  final LicenseStatus2 getStatus() {
    return status;
  }

  @NotNull
  final ActivationManager getActivation() {
    return activation;
  }

  /**
   * Requests an evaluation license; a received one is written and checked like any other license.
   * The license page is told when the request ended without a license.
   */
  final void requestEvaluation(@NotNull EvaluationCheckStep page) {
    activation.updateLicense(new EvaluationCallback() {
      @Override
      public void onLicenseReceived(@NotNull Evaluation evaluation) {
        try {
          activation.writeEvaluation(evaluation);
        }
        catch (LicenseException2 ex) {
          page.onRequestFinished();
          MessageDialogs.showInfoLater(page.getDialogId("EvaluationInvalid"), getTitle(), ex.message, ex.details, false, getShellScope());
          return;
        }
        onStart(activation.createLicenseView());
      }

      @Override
      public void onEvaluationUnavailable(@NotNull String message, @NotNull String linkTarget, @NotNull EvaluationClient fetcher) {
        page.onRequestFinished();
        MessageDialogs.showInfoLater(page.getDialogId("EvaluationUnavailable"), getTitle(),
                                   "The evaluation license could not be requested.",
                                   message + "\n\nYou can request it [" + linkTarget + " in your browser] and then register the license file you receive.",
                                   false, getShellScope());
      }

      @Override
      public void onExpired() {
        page.onRequestFinished();
        MessageDialogs.showInfoLater(page.getDialogId("EvaluationExpired"), getTitle(),
                                   "The evaluation period has already ended.",
                                   "Please register the license file you have received after purchase.",
                                   false, getShellScope());
      }

      @Override
      public void onAlreadyRequested() {
        page.onRequestFinished();
        MessageDialogs.showInfoLater(page.getDialogId("EvaluationAlreadyRequested"), getTitle(),
                                   "An evaluation license has already been requested.",
                                   "Please register the evaluation license file you have received.",
                                   false, getShellScope());
      }

      @Override
      public void onRequestFailed(@NotNull String title, @NotNull String message, boolean licenseRetryable) {
        page.onRequestFinished();
        MessageDialogs.showInfoLater(page.getDialogId("EvaluationFailed"), getTitle(), title,
                                   licenseRetryable ? message + "\n\nPlease try again later." : message,
                                   false, getShellScope());
      }
    }, UiThreadExecutor.forHost(this));
  }

  /**
   * Fetches a license from an on-premise license server in the background; the fetched license
   * is stored and checked by the activation manager.
   */
  final void fetchOnPremiseLicense(@NotNull URI serverUri, @NotNull EvaluationCheckStep page) {
    executor.execute(() -> {
      CacheKey result = activation.fetchOnPremiseLicense(serverUri.toString());
      DisplayManager.asyncExec(() -> {
        if (result.first == LicenseStatus2.VALID && activation.getLicenseStatus().isUsable()) {
          onStart(activation.createLicenseView());
        } else {
          page.onRequestFinished();
          MessageDialogs.showInfoLater(page.getDialogId("OnPremiseFailed"), getTitle(), (String) result.second, (String) result.third, false, getShellScope());
        }
      }, this);
    });
  }

  /**
   * Moves to the next available page, or finishes when there is none left and the license is
   * accepted.
   */
  private void advance() {
    WizardStep from = getCurrentPage();
    if (!licenseSettled && from == getDefaultPage()) {
      return;
    }
    WizardStep target = null;
    if (from == startPage && resumePage != null && isPageAvailable(resumePage)) {
      target = resumePage;
      showPage(target);
    } else {
      while (super.hasNextPage()) {
        super.next();
        if (isPageAvailable(getCurrentPage())) {
          target = getCurrentPage();
          break;
        }
      }
    }
    if (target != null) {
      history.push(from);
      return;
    }
    if (!licenseSettled) {
      // The license page is the only way on.
      EvaluationCheckStep licensePage = getDefaultPage();
      history.push(from);
      setPageEnabled(licensePage, true);
      showPage(licensePage);
      return;
    }
    finish();
  }
}
