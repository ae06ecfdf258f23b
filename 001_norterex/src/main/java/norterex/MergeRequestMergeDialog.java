/*
 * Asks how a merge request should be merged: locally, on the GitLab server with an optional extra
 * commit message, or by closing it as merged on the server. Three radio buttons share one group,
 * and the commit message panel is enabled only while the server option is checked. hasChildShells
 * records the checked option in mode before passing on to the superclass, and getMode and
 * getCommitMessage expose the result to the caller afterwards.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeRequestMergeDialog extends ConfigurableDialog {
  /**
   * Created in the constructor with its selector, but its widgets exist only after
   * createMainControl calls createPanel.
   */
  private final CommitMessagePanel commitMessageField;

  private RadioField localOption;
  private RadioField serverOption;
  private RadioField closeOption2;

  /**
   * Starts as the text passed to the constructor; replaced by the panel's text only when the
   * server option is chosen.
   */
  private String commitMessage;
  /**
   * Set only in hasChildShells; read it through getMode after that.
   */
  private MergeMode mode;

  public MergeRequestMergeDialog(@NotNull final SourceSelection repository,
                                 @Nullable final String commitMessage,
                                 @NotNull final RepositoryProvider view,
                                 @NotNull final CommitEnvironment commitEnvironment,
                                 @NotNull final ShellScope monitor) {
    super(268437616, "sgGitLabMergeRequestMerge", "Merge a Merge Request",
          "Choose how to merge the selected Merge Request.", monitor);

    this.commitMessage = commitMessage;

    final RepoPaths source = repository.getSource();
    final LogMessageSelector selector = new LogMessageSelector(source, repository.getQuery(),
                                                               view.getRepository(), commitEnvironment);

    this.commitMessageField = new CommitMessagePanel("Additional Commit Message", true, selector, commitEnvironment,
                                                     null, null, null, CommentLineHandler.NO_MATCH,
                                                     true, Collections.emptyList(), monitor);

    setTitle(ActionTitles.mergeTitleFor(GitLabTerms.GITLAB));
    setPlacer(
      "gitLab.mergeRequestMerge", 400, commitEnvironment.getDialogLayouts().getFirst());
  }

  @Override
  protected @NotNull Control createMainControl(@NotNull final Composite parent) {
    final Composite panel = WidgetFactory.createPanel(parent);

    final ButtonGroup buttonGroup = new ButtonGroup();
    localOption = new RadioField("Merge to Local Repository", buttonGroup, panel);
    serverOption = new RadioField("Merge on GitLab Server", buttonGroup, panel);
    closeOption2 = new RadioField("Mark as merged on GitLab Server", buttonGroup, panel);

    // One listener on all three buttons re-evaluates the panel state whenever the selection
    // changes.
    final EditorListener opposite = editor -> syncCommitMessageEnabled();
    localOption.addListener3(opposite);
    serverOption.addListener3(opposite);
    closeOption2.addListener3(opposite);

    final Control text = commitMessageField.createPanel(null, false, panel);
    commitMessageField.registerWith(getEditorRegistrar());

    localOption.addListener3(uiTracker);
    serverOption.addListener3(uiTracker);
    closeOption2.addListener3(uiTracker);
    commitMessageField.setProgressListener(uiTracker);

    commitMessageField.setMessage(commitMessage);

    // Runs once here so the panel's enabled state matches the buttons before any change event
    // arrives.
    syncCommitMessageEnabled();

    // The wrap width scales with display density: a DPI factor of 2 gives 800 for the description
    // labels.
    final int wrapWidth = 400 * WidgetUtils.getDpiFactorOf(panel);
    final GridBuilder grid = GridBuilder.create(panel);
    grid.begin();
    grid.open();

    grid.add(localOption.getControl(), grid.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    grid.nextCell();
    grid.add(ControlFactory.createLabel("To locally check how a Merge Request integrates with the latest commits, choose " +
                                      "this option.", DisplayManager.getDispatcher().getFont(), wrapWidth, panel), grid.getRow(), 1, Alignment.CENTER, Alignment.BEGIN);

    grid.nextRow();
    grid.add(serverOption.getControl(), grid.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    grid.nextCell();
    grid.add(ControlFactory.createLabel("If your are fine with the Merge Request changes, choose this option to perform the " +
                                      "merge directly on the GitLab server.", DisplayManager.getDispatcher().getFont(), wrapWidth, panel),
             grid.getRow(), 1, Alignment.CENTER, Alignment.BEGIN);
    grid.nextCell();
    // The commit message panel sits in the server option's row after its description, next to the
    // only option that uses it.
    grid.add(text, grid.getRow(), 1);

    grid.nextRow();
    grid.add(closeOption2.getControl(), grid.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    grid.nextCell();
    grid.add(ControlFactory.createLabel("If you have integrated the Merge Request manually, choose this option to close the " +
                                      "Merge Request on the server.", DisplayManager.getDispatcher().getFont(), wrapWidth, panel), grid.getRow(), 1,
             Alignment.CENTER, Alignment.BEGIN);

    return panel;
  }

  @Override
  protected void hasChildShells() {
    // One button of the group is expected to be checked; if none is, BugException is thrown before
    // the superclass runs.
    if (localOption.isChecked())
      mode = MergeMode.LOCAL;

    else if (serverOption.isChecked()) {
      mode = MergeMode.SERVER;
      // The message is captured only for the server mode; for the other modes commitMessage keeps
      // its constructor value.
      commitMessage = commitMessageField.getMessage();
    }

    else if (closeOption2.isChecked())
      mode = MergeMode.CLOSE;

    else
      throw new BugException();

    super.hasChildShells();
  }

  @Override
  protected void disposeShell(final int returnState) {
    // The superclass runs first; the commit message panel refreshes its items afterwards.
    super.disposeShell(returnState);

    commitMessageField.refreshItems();
  }

  public String getCommitMessage() {
    // Never returns null: a null message from the constructor becomes an empty string.
    return StringUtils.nullToEmpty(commitMessage);
  }

  public @NotNull MergeMode getMode() {
    return mode;
  }

  private void syncCommitMessageEnabled() {
    commitMessageField.setEnabled(serverOption.isChecked());
  }
}
