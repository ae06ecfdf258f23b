/*
 * Runs the first-start setup dialog: locating Git, choosing a window style, entering the user
 * identity and privacy choices. The Git search runs as a GitLocator job in the progress dialog.
 * Its result returns through showSearchResult, which writes the settings via applyGitLocation and
 * picks the next page. When the workspace is empty, a background search started in initPages fills
 * pendingActions through JobResultSink. onFinish attaches the collected repositories and writes
 * all choices to the settings. pendingActions is shared between that search thread and the UI, so
 * both the sink and onFinish lock on the list.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SetupWizard extends WizardFlow {

  /**
   * Repositories found by the background search, collected until the wizard finishes.
   */
  final List pendingActions = new ArrayList();
  private final JobProgressDialog progressDialog;
  private final GitExecutableSettings settings;
  private final AppPaths environment;
  private final AppModel appContext;
  private final Executor executor;
  private final GlobalSettings preferences;
  private final RepositoryLocator workspace;
  /**
   * Background repository search whose hits land in pendingActions; onFinish aborts it.
   */
  private final RepositorySearch jobQueue;
  private EvaluationOutdatedStep gitSearchPage;
  private GitExecutablePage gitResultPage;
  private UserInfoPage userInfoPage;
  private WindowStyleStep welcomePage;
  /**
   * Set through setWindowStyle and read on license changes and in onFinish; null until set.
   */
  private ViewMode windowStyle;
  private PrivacyStep startupTask;

  public SetupWizard(
    @NotNull LicenseStatus2 status,
    @NotNull ActivationManager activation,
    @NotNull AppPaths environment,
    @NotNull AppModel appContext,
    @NotNull Executor executor,
    @NotNull ShellScope monitor
  )
  {
    // The superclass constructor runs before the null checks because Java requires the super call
    // first.
    super("sgSetup", status, activation, executor, monitor);
    if (status == null) {
      throwArgumentNull(0);
    }
    if (activation == null) {
      throwArgumentNull(1);
    }
    if (environment == null) {
      throwArgumentNull(2);
    }
    if (appContext == null) {
      throwArgumentNull(3);
    }
    if (executor == null) {
      throwArgumentNull(4);
    }
    if (monitor == null) {
      throwArgumentNull(5);
    }
    this.appContext = appContext;
    preferences = appContext.getSettings();
    workspace = appContext.getWorkspace();
    this.environment = environment;
    this.executor = executor;
    settings = preferences.getGitSettings();
    jobQueue = new JobResultSink(this, new ReviewStorage(appContext.getSettings().getGitSettings()));
    progressDialog = new JobProgressDialog(this, false, false, executor);
    setTitle("Setup " + GitUser.getAuthorEmail() + " " + NorteRexBuild.getInstance().getVersionLabel());
  }

  @Override
  protected void initPages() {
    welcomePage = new WindowStyleStep(this);
    gitResultPage = new GitExecutablePage(this, environment, executor, progressDialog, getShellScope());
    userInfoPage = new UserInfoPage(this);
    gitSearchPage = new EvaluationOutdatedStep(WizardSteps.of(null), environment, this, RegisterLicenseOption.INSTANCE);
    startupTask = new PrivacyStep(this, preferences, environment);
    // Only an empty workspace triggers the repository search, run on the executor and reporting to
    // the privacy step's listener.
    if (workspace.isEmpty()) {
      executor.execute(() -> jobQueue.search(startupTask.getSearchListener()));
    }
  }

  @Override
  @NotNull
  protected EvaluationCheckStep getDefaultPage() {
    final EvaluationOutdatedStep gitSearchPage = this.gitSearchPage;
    if (gitSearchPage == null) {
      // gitSearchPage is assigned in initPages; calling this earlier raises IllegalStateException.
      throwArgumentNull(6);
    }
    return gitSearchPage;
  }

  @Override
  public void goBack() {
    // Going back from the welcome page starts a fresh Git search instead of showing the previous
    // page.
    if (getCurrentPage() == welcomePage) {
      startGitSearch(false);
    } else {
      super.goBack();
    }
  }

  @Override
  protected void onCancel() {
    goBack();
  }

  @Override
  protected void setTestMode(boolean z) {
    startupTask.setEnabled(z);
  }

  @Override
  protected void onShellOpened(@NotNull Shell shell) {
    if (shell == null) {
      throwArgumentNull(7);
    }
    super.onShellOpened(shell);
    // The progress dialog is started only once the shell exists.
    progressDialog.start();
  }

  @Override
  public void onLicenseChanged(@NotNull SignedLicense license) {
    if (license == null) {
      throwArgumentNull(8);
    }
    final LicenseType type = license.getInfo().getType();
    // The Standard window needs a commercial license. With a hobby or non-commercial license the
    // user is told, the log-graph style is preselected and the welcome page is shown again.
    if (windowStyle == ViewMode.standard && (type == LicenseType.hobby || type == LicenseType.nonCommercial)) {
      MessageDialogs.showInfoLater(
        "setupNonCommercialStdWnd",
        getWindowTitle(),
        "The Standard window is supported only with a commercial license.",
        "You have selected the Standard window, but registered a non-commercial license. " +
          "Since the Standard window is only available for commercial licenses, please select a different style.",
        false,
        getShellScope()
      );
      welcomePage.selectLogGraph();
      showPage(welcomePage);
    } else {
      super.onLicenseChanged(license);
    }
  }

  @Override
  protected void onFinish() {
    // Stops the background search before its results are read below.
    jobQueue.abort();
    // The privacy choices are stored with the other settings.
    startupTask.save();
    preferences.getProjectSettings().setWindowType(windowStyle);
    appContext.getBookmarks().getDefaultFileName().copyFrom(MainMenuFactory.buildToolbarConfig(false, windowStyle == ViewMode.wt));
    // The toolbar and on-demand index follow whether ViewMode.wt was chosen, while the separate
    // index and clone layout use its negation.
    SplitFilesPanel.storeSeparateWtIndex(windowStyle != ViewMode.wt, appContext.getHooks().getTreeState());
    CloneLayoutPanel.saveLayout(appContext.getHooks().getProjectLayout(), windowStyle != ViewMode.wt);
    WorkingTreeIndexState.setOnDemand(windowStyle == ViewMode.wt, appContext.getHooks().getTreeState());
    final List pending;
    // Copies under the lock so a search thread still adding entries cannot change the list while
    // repositories are attached.
    synchronized (pendingActions) {
      pending = new ArrayList(pendingActions);
    }
    FoundRepository.attachRepositories(workspace, pending);
    // The user identity is written asynchronously on the executor.
    executor.execute(() -> userInfoPage.saveRepository(settings));
  }

  @Override
  protected void onStart(@NotNull LicenseDetails details) {
    if (details == null) {
      throwArgumentNull(9);
    }
    super.onStart(details);
  }

  public void startGitSearch(boolean verifyOnly) {
    progressDialog.run(
      "Looking for a Git installation",
      "Please wait a few moments while searching for a Git installation.",
      new GitLocator(this, environment, executor, gitSearchPage, settings, verifyOnly, getShellScope())
    );
  }

  /**
   * Returns a UI task that applies the search result. It advances automatically only when
   * verifyOnly is false, a result exists with at most one alternative, and the result page is
   * ready. It then goes to the user page if that is enabled and has no user, otherwise to the
   * default page. With rest=[/a,/b] the result page is shown.
   */
  public EdtTask showSearchResult(
    @Nullable Pair pair,
    boolean useOwnCredentialHelper,
    boolean manualSelect,
    boolean verifyOnly
  )
  {
    return (monitor) -> {
      gitResultPage.applyResult(pair, useOwnCredentialHelper);
      if (pair != null) {
        settings.addAlternatives((List) pair.second);
      }
      applyGitLocation(
        pair != null ? (Path) pair.first : null,
        useOwnCredentialHelper,
        manualSelect
      );
      if (!verifyOnly && pair != null && ((List) pair.second).size() <= 1 && gitResultPage.isReady()) {
        if (isPageAvailable(userInfoPage) && !userInfoPage.isConfigured()) {
          showPage(userInfoPage);
        } else {
          showPage(gitSearchPage);
        }
      } else {
        showPage(gitResultPage);
      }
    };
  }

  /**
   * Writes location and flags to the settings, then reloads the user identity from them; the user
   * page is enabled only when that load succeeds.
   */
  public void applyGitLocation(
    @Nullable Path path,
    boolean useOwnCredentialHelper,
    boolean useGitFlow
  )
  {
    settings.setExecutable(path);
    settings.setUseOwnCredentialHelper(useOwnCredentialHelper);
    settings.setUseSystemGitFlow(useGitFlow);
    boolean loaded = userInfoPage.loadRepository(settings);
    setPageEnabled(userInfoPage, loaded);
  }

  public void setWindowStyle(@NotNull ViewMode windowStyle) {
    if (windowStyle == null) {
      throwArgumentNull(10);
    }
    this.windowStyle = windowStyle;
  }

  /**
   * Index 6 reports a null return with IllegalStateException and no arguments. Other indexes throw
   * IllegalArgumentException: 1 to 5 print themselves, and any other index prints 0.
   */
  private static void throwArgumentNull(int index) {
    String message;
    switch (index) {
      case 6:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int count;
    switch (index) {
      case 6:
        count = 0;
        break;
      default:
        count = 1;
        break;
    }
    Object[] args = new Object[count];
    switch (index) {
      case 1:
        args[0] = "1";
        break;
      case 2:
        args[0] = "2";
        break;
      case 3:
        args[0] = "3";
        break;
      case 4:
        args[0] = "4";
        break;
      case 5:
        args[0] = "5";
        break;
      case 6:
        break;
      default:
        args[0] = "0";
        break;
    }
    String formatted = String.format(message, args);
    RuntimeException error;
    switch (index) {
      case 6:
        error = new IllegalStateException(formatted);
        break;
      default:
        error = new IllegalArgumentException(formatted);
        break;
    }
    throw error;
  }
}
