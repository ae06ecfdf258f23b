package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers three mutually exclusive ways to handle a GitHub pull request. The merge method, the
 * commit message and the deletion of the source branch apply only to the server merge; the source
 * branch can be deleted only for a pull request that also comes from the repository itself.
 */
final class GitHubMergePullRequestPage extends ConfigurableDialog {
  private final CommitMessagePanel commitMessageField;
  private final boolean inOut;

  private RadioField localOption;
  private RadioField serverOption;
  private RadioField closeOption;
  private RadioField mergeMethod;
  private RadioField squashMethod;
  private RadioField rebaseMethod;
  private CheckBoxField deleteSourceBranchField;

  private String commitMessage;
  private GitHubMergeTarget mergeTarget;
  private ReviewStateRef method;
  private boolean deleteSourceBranch;

  public GitHubMergePullRequestPage(@NotNull final SourceSelection repository,
                               @Nullable final String commitMessage,
                               @NotNull final RepositoryProvider view,
                               @NotNull final ActionOptions commitEnvironment,
                               final boolean inOut,
                               @NotNull final ShellScope monitor) {
    super(268437616, "sgGitHubPullRequestMerge", "Merge a Pull Request",
          "Choose how to merge the selected Pull Request.", monitor);

    this.commitMessage = commitMessage;
    this.inOut = inOut;

    final RepoPaths source = repository.getSource();
    final LogMessageSelector selector = new LogMessageSelector(source, repository.getQuery(),
                                                               view.getRepository(), commitEnvironment);

    this.commitMessageField = new CommitMessagePanel("Commit Message", true, selector, commitEnvironment,
                                                     null, null, null, CommentLineHandler.NO_MATCH,
                                                     false, Collections.emptyList(), monitor);

    setTitle(ActionTitles.mergeTitleFor(PullRequestLabels.GITHUB_LABELS));
    setPlacer("gitHub.pullRequestMerge", 400, commitEnvironment.getEditorPair().getFirst());
  }

  @Override
  protected @NotNull Control createMainControl(@NotNull final Composite parent) {
    final Composite panel = WidgetFactory.createPanel(parent);

    final ButtonGroup targetGroup = new ButtonGroup();
    localOption = new RadioField("Merge to Local Repository", targetGroup, panel);
    serverOption = new RadioField("Merge on GitHub", targetGroup, panel);
    closeOption = new RadioField("Close on GitHub", targetGroup, panel);

    final ButtonGroup methodGroup = new ButtonGroup();
    mergeMethod = new RadioField("Create a merge commit", methodGroup, panel);
    squashMethod = new RadioField("Squash and merge", methodGroup, panel);
    rebaseMethod = new RadioField("Rebase and merge", methodGroup, panel);

    deleteSourceBranchField = new CheckBoxField("Delete source branch", panel);

    final EditorListener listener = editor -> syncServerOptionsEnabled();
    localOption.addListener3(listener);
    serverOption.addListener3(listener);
    closeOption.addListener3(listener);

    final Control text = commitMessageField.createPanel(null, false, panel);
    commitMessageField.registerWith(getEditorRegistrar());

    localOption.addListener3(uiTracker);
    serverOption.addListener3(uiTracker);
    closeOption.addListener3(uiTracker);
    mergeMethod.addListener3(uiTracker);
    squashMethod.addListener3(uiTracker);
    rebaseMethod.addListener3(uiTracker);
    commitMessageField.setProgressListener(uiTracker);

    commitMessageField.setMessage(commitMessage);

    syncServerOptionsEnabled();

    final int wrapWidth = 400 * WidgetUtils.getDpiFactorOf(panel);
    final GridBuilder grid = GridBuilder.create(panel);
    grid.begin();
    grid.open();

    grid.add(localOption.getControl(), grid.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    grid.nextCell();
    grid.add(ControlFactory.createLabel("To locally check how a Pull Request integrates with the latest commits, choose " +
                                      "this option.", DisplayManager.getDispatcher().getFont(), wrapWidth, panel), grid.getRow(), 1, Alignment.CENTER, Alignment.BEGIN);

    grid.nextRow();
    grid.add(serverOption.getControl(), grid.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    grid.nextCell();
    grid.add(ControlFactory.createLabel("If your are fine with the Pull Request changes, choose this option to perform the " +
                                      "merge directly on GitHub.", DisplayManager.getDispatcher().getFont(), wrapWidth, panel),
             grid.getRow(), 1, Alignment.CENTER, Alignment.BEGIN);
    grid.nextCell();
    grid.add(mergeMethod.getControl(), grid.getRow(), 1);
    grid.nextCell();
    grid.add(squashMethod.getControl(), grid.getRow(), 1);
    grid.nextCell();
    grid.add(rebaseMethod.getControl(), grid.getRow(), 1);
    grid.nextCell();
    grid.add(text, grid.getRow(), 1);
    grid.nextCell();
    grid.add(deleteSourceBranchField.getControl(), grid.getRow(), 1);

    grid.nextRow();
    grid.add(closeOption.getControl(), grid.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    grid.nextCell();
    grid.add(ControlFactory.createLabel("If you have integrated the Pull Request manually, choose this option to close the " +
                                      "Pull Request on GitHub.", DisplayManager.getDispatcher().getFont(), wrapWidth, panel), grid.getRow(), 1,
             Alignment.CENTER, Alignment.BEGIN);

    return panel;
  }

  @Override
  protected void hasChildShells() {
    // The server options are read back only for the server merge.
    if (localOption.isChecked())
      mergeTarget = GitHubMergeTarget.LOCAL;

    else if (serverOption.isChecked()) {
      mergeTarget = GitHubMergeTarget.SERVER;
      commitMessage = commitMessageField.getMessage();
      method = squashMethod.isChecked() ? ReviewStateRef.squash : rebaseMethod.isChecked() ? ReviewStateRef.rebase : ReviewStateRef.merge;
      deleteSourceBranch = inOut && deleteSourceBranchField.isChecked();
    }

    else if (closeOption.isChecked())
      mergeTarget = GitHubMergeTarget.CLOSE;

    else
      throw new BugException();

    super.hasChildShells();
  }

  @Override
  protected void disposeShell(final int returnState) {
    super.disposeShell(returnState);

    commitMessageField.refreshItems();
  }

  /**
   * Never null; a missing message becomes "".
   */
  public String getMessage() {
    return StringUtils.nullToEmpty(commitMessage);
  }

  /**
   * Null until OK has been pressed.
   */
  public @NotNull GitHubMergeTarget getMergeTarget() {
    return mergeTarget;
  }

  /**
   * Set for the server merge only.
   */
  public ReviewStateRef getMergeMethod() {
    return method;
  }

  public boolean isDeleteSourceBranch() {
    return deleteSourceBranch;
  }

  private void syncServerOptionsEnabled() {
    final boolean server = serverOption.isChecked();
    commitMessageField.setEnabled(server);
    mergeMethod.setEnabled(server);
    squashMethod.setEnabled(server);
    rebaseMethod.setEnabled(server);
    deleteSourceBranchField.setOptionEnabled(server && inOut);
  }
}
