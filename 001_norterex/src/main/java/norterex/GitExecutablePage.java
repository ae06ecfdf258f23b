/*
 * Wizard page that asks for the Git executable through a GitExecutablePanel and checks that choice
 * before the wizard moves on. runSafely reads the path and two flags from the panel. A validation
 * error is shown and stops the step. A missing path asks the user whether to proceed without Git.
 * A given path is checked by a GitVerifier that runs under the progress dialog. Search results
 * from the wizard come back through applyResult.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitExecutablePage
  extends WizardStep
{
  private final GitExecutablePanel pathSelector;
  private final Executor executor;
  private final ShellScope errorHandler;
  private final JobProgressDialog taskRunner;

  public GitExecutablePage(@NotNull SetupWizard wizard,
                           @NotNull AppPaths appPaths,
                           @NotNull Executor executor,
                           @NotNull JobProgressDialog taskRunner,
                           @NotNull ShellScope errorHandler) {
    super(GitExecutableTexts.getTitle(), wizard);

    this.executor = executor;
    this.errorHandler = errorHandler;
    this.taskRunner = taskRunner;
    pathSelector = new GitExecutablePanel(appPaths, false, executor);
  }

  @Override
  public String getDescription() {
    return GitExecutableTexts.getDescription();
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    GridBuilder gb = pathSelector.buildPanel(getWizard().getTitle(), errorHandler, e -> ((SetupWizard)getWizard()).startGitSearch(true), panel);
    MnemonicAssigner mnemonics = MnemonicAssigner.create();
    pathSelector.initialize(mnemonics);
    // Mnemonics are assigned only after initialize has registered the panel's controls with the
    // assigner.
    mnemonics.assign();
    gb.layoutGrid();

    return panel;
  }

  @Override
  public void activate() {
    super.activate();
    pathSelector.refresh();
  }

  @Override
  protected void runSafely(@NotNull Runnable done) {
    Path gitExecutable;
    boolean auth;
    boolean gitFlow;
    try {
      gitExecutable = pathSelector.getGitExecutable();
      auth = pathSelector.isUseNorteRexAuth();
      gitFlow = pathSelector.isGitFlowSelected();
    } catch (FormValidationException e) {
      ValidationErrors.show(e, errorHandler);
      return;
    }

    if (gitExecutable == null) {
      OptionDialog d = new OptionDialog(
        "sgSetupExecutablesGitInstallationRequired",
        GitExecutableTexts.getTitle(),
        "A Git installation is required to run " + GitUser.getAuthorEmail() + ".",
        "You may proceed without specifying the command line Git executable now, however only a very limited set of functions work in this case.\n\nYou can configure the executable in the preferences at a later time.",
        "Proceed",
        true,
        errorHandler);
      d.show(new ProceedWithoutGitAction(this, auth, gitFlow, done));
      return;
    }

    GitVerifier verifier = new GitVerifier(gitExecutable, auth, gitFlow, (SetupWizard)getWizard(), done, executor, new AlwaysAliveDispatcher(errorHandler));
    taskRunner.run("Please wait", "Verifying executable...", verifier);
  }

  @Override
  @Nullable
  public Control getFocusControl() {
    return pathSelector.getControl();
  }

  /**
   * A null result is ignored. Otherwise result.first is cast to the executable Path and
   * result.second to a raw List of executables. The auth flag is updated even when this page is
   * not the one showing.
   */
  public void applyResult(@Nullable Pair result, boolean fetchNorteRexCred) {
    if (result == null) {
      return;
    }

    pathSelector.applyExecutables((Path)result.first, (List)result.second);
    pathSelector.setUseNorteRexAuth(fetchNorteRexCred);

    // only refresh if this is the active page
    if (((SetupWizard)getWizard()).getCurrentPage() == this) {
      pathSelector.refresh();
    }
  }

  /**
   * Ready only when the panel reports a bundled Git.
   */
  public boolean isReady() {
    return pathSelector.hasBundledGit();
  }
}
