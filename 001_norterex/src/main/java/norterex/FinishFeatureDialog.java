/*
 * Dialog that asks how to finish a feature branch: create a merge commit with an editable message,
 * delete the branch and optionally push. When pull request info is given, two radio buttons choose
 * between finishing to the main branch and creating a pull request. In that case a
 * ShellPanelManager ties the merge options panel and the window placement to the radio state.
 * hasChildShells copies the widget state into result fields and stores preferences before
 * delegating to the superclass, and disposeShell captures the merge message. Callers read the
 * outcome through the getters after the dialog closes.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FinishFeatureDialog extends ConfigurableDialog {
  /**
   * Its value fills the merge message field when the merge options are built.
   */
  private final ObjectHolder commitMessageSource;
  /**
   * Decides whether a "Push results" checkbox exists at all.
   */
  private final boolean pushAfterFinish;

  private final CommitMessagePanel mergeMessageField;
  private final Preferences settings;
  /**
   * Makes the merge checkbox start unchecked, and stops an unchecked result from overwriting the
   * stored merge preference.
   */
  private final boolean fastForwardOnly;
  @Nullable
  private final PullRequestActionState pullRequestInfo;
  @NotNull
  private final CommitRef3 feature;
  private final WindowPlacement dialogFrame;

  /**
   * Stays null in the layout without pull request info; validateMerge and updateState check for
   * that.
   */
  @Nullable
  private RadioField mainBranchButton;
  private Control optionsPanel;
  private CheckBoxField mergeCommitCheckbox;
  private CheckBoxField deleteBranchCheckbox;
  @Nullable
  private CheckBoxField pushCheckbox;
  @Nullable
  private RadioField pullRequestButton;
  /**
   * Result fields: these four are set in hasChildShells and mergeMessage in disposeShell. On the
   * pull request path only pullRequested changes, and deleteBranch keeps its constructor value.
   */
  private boolean merged;
  @Nullable
  private String mergeMessage;
  private boolean deleteBranch;
  private boolean pushed;
  private boolean pullRequested;
  /**
   * Created only in the pull request layout, so positionShell and applyPlacement receive null
   * otherwise.
   */
  private ShellPanelManager restoreState;

  public FinishFeatureDialog(@NotNull CommitRef3 branch,
                             @NotNull CommitRef3 feature,
                             boolean pushAfterFinish,
                             boolean fastForwardOnly,
                             boolean deleteBranch,
                             @NotNull Preferences settings,
                             @NotNull WindowPlacementProvider placementProvider,
                             @NotNull ObjectHolder commitMessageSource,
                             @NotNull RepositoryInfo repository,
                             @NotNull CommitEnvironment commitEnvironment,
                             @Nullable PullRequestActionState pullRequestInfo,
                             @NotNull ShellScope shellScope) {
    // The message comes from buildFinishMessage, which words the text differently when a pull
    // request is possible.
    super(
      268437616,
      "stdFeatureFinish",
      "Finish feature '" + branch.getName() + "'",
      buildFinishMessage(branch, feature, pullRequestInfo != null),
      com.miratra.norterex.Icons.getFeatureFinishImage(),
      shellScope
    );

    updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.remove);

    this.feature = feature;
    this.commitMessageSource = commitMessageSource;
    this.pushAfterFinish = pushAfterFinish;
    // Created in the constructor so that it exists before createMainControl, which builds its
    // control and registers its checker.
    this.mergeMessageField = CommitMessagePanel.create("Merge Message", repository, null, commitEnvironment, shellScope);
    this.settings = settings;
    this.fastForwardOnly = fastForwardOnly;
    this.deleteBranch = deleteBranch;
    this.pullRequestInfo = pullRequestInfo;

    // Window placement stored under "std.feature.finish", with a default size of 550 by 380.
    this.dialogFrame = placementProvider.get("std.feature.finish", 550, 380);

    // The stored delete-branch preference is removed. The checkbox starts from the deleteBranch
    // argument instead.
    settings.remove("std.feature.finish.deleteBranch");

    setTitle("Finish Feature");
    getAffirmAction().setText("Finish");
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    if (pullRequestInfo == null) {
      // No spacer is needed, because no radio rows sit above the options.
      return createMergeOptions(false, parent);
    }

    Composite parented = WidgetFactory.createPanel(parent);

    ButtonGroup buttonGroup = new ButtonGroup();

    Composite optionsControl = WidgetFactory.createPanel(parented);

    // Both radios share buttonGroup, whose change listener below refreshes restoreState.
    mainBranchButton = new RadioField("Finish to main branch", buttonGroup, optionsControl);
    pullRequestButton = new RadioField("Create Pull Request", buttonGroup, optionsControl);

    mainBranchButton.attachTo(uiTracker);
    pullRequestButton.attachTo(uiTracker);

    mainBranchButton.bind(nc -> this.updateState());
    pullRequestButton.bind(nc -> this.updateState());

    LayoutBuilder2 b = LayoutBuilder2.create(optionsControl);
    b.addButton(mainBranchButton);
    b.endRow();
    b.addButton(pullRequestButton);

    // Built before updateState runs, because updateState and the radio listeners read
    // mergeCommitCheckbox, which createMergeOptions assigns.
    optionsPanel = createMergeOptions(true, parented);

    // Pull request is preselected when it was remembered from an earlier finish or when
    // pullRequestInfo reports isViewerRequested.
    if (settings.getBoolean("std.feature.finish.pullRequest", false) || pullRequestInfo.isViewerRequested()) {
      pullRequestButton.notifyGroup();
    }

    updateState();

    // The manager receives a supplier telling whether the main-branch radio is checked, along with
    // the options panel and the placement. The button group refreshes it on every switch.
    restoreState = new ShellPanelManager(() -> mainBranchButton.isChecked(), optionsPanel, dialogFrame, this);

    buttonGroup.addChangeListener(() -> restoreState.refresh());

    LayoutBuilder builder = LayoutBuilder.create(parented);
    builder.addControl(optionsControl);
    builder.addFilling(optionsPanel);

    return parented;
  }

  @Override
  protected void hasChildShells() {
    // Pull request path: the preference is remembered as true only when the choice was not already
    // forced by isViewerRequested.
    if (pullRequestButton != null && pullRequestButton.isChecked()) {
      pullRequested = true;

      if (pullRequestInfo != null && !pullRequestInfo.isViewerRequested()) {
        settings.putBoolean("std.feature.finish.pullRequest", true);
      }
    }
    else {
      // Main-branch path: in the pull request layout the remembered choice is reset to false.
      // Without that layout there is nothing to reset.
      if (pullRequestButton != null)
        settings.putBoolean("std.feature.finish.pullRequest", false);

      merged = mergeCommitCheckbox.isChecked();
      deleteBranch = deleteBranchCheckbox.isChecked();

      // Example: with fastForwardOnly the checkbox starts unchecked, so leaving it that way keeps
      // the stored merge preference as it was, while checking it stores true.
      if (merged || !fastForwardOnly)
        settings.putBoolean("std.feature.finish.merge", merged);

      if (pushCheckbox != null) {
        pushed = pushCheckbox.isChecked();
        settings.putBoolean("std.feature.finish.push", pushed);
      }
      else {
        // Without a push checkbox the result is always false.
        pushed = false;
      }
    }

    super.hasChildShells();
  }

  @Override
  protected void disposeShell(int result) {
    // Read before delegating to the superclass, so the typed text is kept as the result.
    mergeMessage = mergeMessageField.getMessage();

    super.disposeShell(result);
  }

  @Override
  protected void focusFirstControl() {
    // Status is refreshed only when a merge commit is requested, because the message field is
    // disabled otherwise.
    if (mergeCommitCheckbox.isChecked())
      mergeMessageField.refreshStatus();
  }

  @Override
  protected void positionShell(@NotNull Shell shell) {
    ShellPanelManager.detachShell(shell, dialogFrame, restoreState);
  }

  @Override
  protected void applyPlacement(@NotNull Shell shell) {
    ShellPanelManager.attachShell(shell, dialogFrame, restoreState);
  }

  public boolean isMerged() {
    return merged;
  }

  @Nullable
  public String getMergeMessage() {
    return mergeMessage;
  }

  public boolean isDeleteBranch() {
    return deleteBranch;
  }

  public boolean isPushed() {
    return pushed;
  }

  public boolean isPullRequested() {
    return pullRequested;
  }

  /**
   * Assigns the checkbox fields each time it runs, and createMainControl calls it exactly once on
   * either path.
   */
  private Control createMergeOptions(boolean withSpacer, @NotNull Composite parent) {
    Composite rootControl = WidgetFactory.createPanel(parent);

    mergeCommitCheckbox = new CheckBoxField("Create merge commit", rootControl);

    Control messageField = mergeMessageField.createControl(null, false, rootControl);

    mergeMessageField.registerChecker(getEditorRegistrar(), nc -> validateMerge());
    mergeMessageField.setMessage((String)commitMessageSource.getValue());

    deleteBranchCheckbox = new CheckBoxField("Delete feature branch", rootControl);

    // Exists only when pushAfterFinish is true, which is also why the setEnabled call below always
    // enables it.
    pushCheckbox = pushAfterFinish ? new CheckBoxField("Push results", rootControl) : null;

    // Example: a stored "std.feature.finish.merge" of true still gives an unchecked box when
    // fastForwardOnly is true.
    mergeCommitCheckbox.setChecked(settings.getBoolean("std.feature.finish.merge", true) && !fastForwardOnly);
    deleteBranchCheckbox.setChecked(deleteBranch);

    mergeCommitCheckbox.addListener(nc -> updateState());

    mergeCommitCheckbox.attachTo(uiTracker);
    mergeMessageField.attachTo(uiTracker);
    deleteBranchCheckbox.attachTo(uiTracker);

    if (pushCheckbox != null) {
      pushCheckbox.setEnabled(pushAfterFinish);
      // Without a stored preference the box starts checked.
      pushCheckbox.setChecked(settings.getBoolean("std.feature.finish.push", true));
      pushCheckbox.attachTo(uiTracker);
    }

    LayoutBuilder builder = LayoutBuilder.create(rootControl);

    // The spacer separates these options from the radio rows in the pull request layout.
    if (withSpacer)
      builder.addSpacer();

    builder.addField(mergeCommitCheckbox);
    builder.nextRow();
    builder.addFilling(messageField);
    builder.nextRow();

    builder.addField(deleteBranchCheckbox);

    if (pushCheckbox != null) {
      builder.nextRow();
      builder.addField(pushCheckbox);
    }

    return rootControl;
  }

  private void validateMerge() throws ValidationException {
    // Nothing is checked when the pull request radio is chosen or when no merge commit is
    // requested, so an invalid message does not block those choices.
    if (mainBranchButton != null && !mainBranchButton.isChecked())
      return;

    if (!mergeCommitCheckbox.isChecked())
      return;

    String error = mergeMessageField.getValidationError();
    if (error != null) {
      // A blank error still fails validation, but the exception carries no text.
      if (StringUtils.isBlank(error))
        throw new ValidationException();
      throw new ValidationException(error);
    }
  }

  private void updateState() {
    if (mergeMessageField != null)
      mergeMessageField.setEnabled(mergeCommitCheckbox.isChecked());

    // The protected-branch warning appears only in the pull request layout, when isViewerRequested
    // is set but the main-branch radio is chosen. Every other state clears the warning.
    if (pullRequestButton != null && !pullRequestButton.isChecked() && pullRequestInfo != null && pullRequestInfo.isViewerRequested()) {
      setWarning("Branch '" + feature.getName() + "' is protected. Usually this indicates that pull requests should be sent " +
                 "instead of pushing directly to the branch.");
    }
    else {
      setWarning((String)null);
    }

    isRegistryValid();
  }

  /**
   * Example: branch "feature/x", target "develop" and pullRequest true give "Choose how to finish
   * the feature branch 'feature/x'. This operation may immediately integrate the feature branch
   * into the 'develop' branch or create a pull request."
   */
  private static String buildFinishMessage(@NotNull CommitRef3 branch, @NotNull CommitRef3 target, boolean pullRequest) {
    StringBuilder builder = new StringBuilder();

    builder.append("Choose how to finish the feature branch '");
    builder.append(branch.getName());

    builder.append("'. This operation ");
    builder.append(pullRequest ? "may immediately" : "will");

    builder.append(" integrate the feature branch into the '");
    builder.append(target.getName());
    builder.append("' branch");

    if (pullRequest) {
      builder.append(" or create a pull request");
    }

    builder.append(".");

    return builder.toString();
  }

}
