package norterex;

import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for the Git executable, NorteRex as credential helper and the system Git-Flow.
 * A newly chosen executable is verified in the background before the save goes on.
 */
final class GitExecutableEditor implements PageContent {
  private final GitExecutableSettings settings;
  private final Executor executor;
  private final int width;
  private final ShellScope shellScope;
  private final GitExecutablePanel pathSelector;

  GitExecutableEditor(@NotNull AppPaths appPaths, @NotNull GitExecutableSettings settings, @NotNull Executor executor, int width, @NotNull ShellScope shellScope) {
    this.settings = settings;
    this.executor = executor;
    this.width = width;
    this.shellScope = shellScope;
    this.pathSelector = new GitExecutablePanel(appPaths, true, executor);
  }

  @Override
  public String getPageName() {
    return GitExecutableTexts.getTitle();
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    Control description = ControlFactory.createLabel(GitExecutableTexts.getDescription(), DisplayManager.getDispatcher().getDefaultFont(), width, panel);
    Composite selector = WidgetFactory.createPanel(panel);
    GridBuilder gb = pathSelector.buildPanel(getPageName(), shellScope, null, selector);
    gb.layoutGrid();
    // The widgets exist only now, so the stored values are filled in here.
    pathSelector.applyExecutables(settings.getExecutable(), settings.getCandidates());
    pathSelector.setUseNorteRexAuth(settings.isUseOwnCredentialHelper());
    pathSelector.setGitFlowSelected(settings.isUseSystemGitFlow());
    LayoutBuilder layout = LayoutBuilder.create(panel);
    layout.addControl(description);
    layout.newRow();
    layout.addControl(selector);
    return panel;
  }

  @Override
  public void initialize(@NotNull MnemonicAssigner assigner) {
    pathSelector.initialize(assigner);
  }

  /**
   * Checks the version of the chosen executable again, for example when the page is shown.
   */
  public void refresh() {
    pathSelector.refresh();
  }

  /**
   * An unchanged or empty choice goes on at once. Another executable is verified on the executor,
   * and performNext runs on the UI thread only when it passes; otherwise a warning is shown and the
   * save stops.
   */
  public void verifyExecutables(@NotNull Runnable performNext, @NotNull EdtExecutor dispatcher) {
    final Path gitExecutable;
    try {
      gitExecutable = pathSelector.getGitExecutable();
    } catch (FormValidationException e) {
      ValidationErrors.show(e, dispatcher.getShellScope());
      return;
    }

    final boolean requireGitFlow = pathSelector.isGitFlowSelected();
    if (gitExecutable == null || gitExecutable.equals(settings.getExecutable()) && requireGitFlow == settings.isUseSystemGitFlow()) {
      performNext.run();
      return;
    }

    executor.execute(() -> {
      EdtTask result;
      try {
        GitExecutable git = GitVerifier.openGit(gitExecutable, executor, null);
        if (requireGitFlow && FlowCommand.getFlowVersion(git) == null) {
          result = scope -> MessageDialogs.showInfoLater(
            "sgVerifyExecutablesGitFlowNotPresent",
            GitExecutableTexts.getTitle(),
            "Git-Flow is not present.",
            "The specified Git executable does not support Git-Flow. If you don't have Git-Flow installed, you should switch to " +
              "NorteRex's built-in Git-Flow support.",
            false,
            scope);
        }
        else {
          result = scope -> performNext.run();
        }
      }
      catch (GitException e) {
        Pair pair = GitVerifier.describeError(e);
        result = scope -> MessageDialogs.showInfoLater(
          "sgVerifyExecutablesErrorVerifyingGitExecutable",
          GitExecutableTexts.getTitle(),
          (String) pair.first,
          (String) pair.second,
          false,
          scope);
      }
      dispatcher.dispatch(result);
    });
  }

  /**
   * Stores the page's values; true if any of them changed, which takes a restart to apply.
   */
  public boolean saveAndCheckChanged() {
    Path gitExecutable;
    try {
      gitExecutable = pathSelector.getGitExecutable();
    } catch (FormValidationException e) {
      // verifyExecutables has shown this already; the stored executable is kept.
      gitExecutable = settings.getExecutable();
    }
    boolean changed = !Objects.equals(gitExecutable, settings.getExecutable())
      || pathSelector.isUseNorteRexAuth() != settings.isUseOwnCredentialHelper()
      || pathSelector.isGitFlowSelected() != settings.isUseSystemGitFlow();
    settings.setExecutable(gitExecutable);
    settings.setUseOwnCredentialHelper(pathSelector.isUseNorteRexAuth());
    settings.setUseSystemGitFlow(pathSelector.isGitFlowSelected());
    return changed;
  }
}
