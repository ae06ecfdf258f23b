/*
 * Dialog that lets the user merge a pull request either into the local repository or on the
 * Bitbucket server. createMainControl builds two grouped radio buttons with explanations, plus a
 * commit message panel that is enabled only while the server option is selected. When
 * hasChildShells runs, it records the chosen MergeTarget and, for a server merge only, the edited
 * message. Callers then read both through getMergeTarget and getCommitMessage.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergePullRequestPage extends ConfigurableDialog {
  private final CommitMessagePanel commitMessage;
  
  private RadioField localMergeButton;
  private RadioField serverMergeButton;
  private String commitMessageText;
  private MergeTarget mergeTarget;

  public MergePullRequestPage(@NotNull SourceSelection source, @Nullable String commitMessage, @NotNull RepositoryProvider provider, @NotNull CommitEnvironment commitEnvironment, @NotNull ShellScope shellScope) {
    super(268437616, "sgBitbucketPullRequestMerge", "Merge a Pull Request", "Choose how to merge the selected Pull Request.", shellScope);
    
    // Held until createMainControl puts it into the panel; it may be null.
    this.commitMessageText = commitMessage;
    
    RepoPaths sources = source.getSource();
    
    LogMessageSelector messageSelector = new LogMessageSelector(sources, source.getQuery(), provider.getRepository(), commitEnvironment);
    
    this.commitMessage = new CommitMessagePanel("Commit Message", true, messageSelector, commitEnvironment, null, null, null, CommentLineHandler.NO_MATCH, false, Collections.emptyList(), shellScope);
    setTitle(ActionTitles.mergeTitleFor(BitbucketProviderNames.providerNames));
    getLogger().setText(ActionTitles.mergeTitle());
    
    setPlacer("bitbucket.pullRequestMerge", 400, commitEnvironment.getDialogLayouts().getFirst());
  }
  
  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    Composite composite = WidgetFactory.createPanel(parent);
    
    ButtonGroup group = new ButtonGroup();
    
    localMergeButton = new RadioField("Merge to Local Repository", group, composite);
    serverMergeButton = new RadioField("Merge on Bitbucket Server", group, composite);
    
    // Both radios share one listener, so any selection change re-evaluates whether the message
    // panel is enabled.
    EditorListener listener = event -> updateCommitMessageState();
    
    localMergeButton.addListener(listener);
    serverMergeButton.addListener(listener);
    
    Control control = commitMessage.createPanel(null, false, composite);
    commitMessage.registerWith(getEditorRegistrar());
    
    localMergeButton.addTo(uiTracker);
    serverMergeButton.addTo(uiTracker);
    
    commitMessage.addTo(uiTracker);
    // The initial message is set before the change listener is attached, so refreshCommitMessage
    // is called explicitly below to show its validation state.
    commitMessage.setMessage(commitMessageText);
    commitMessage.addChangeListener(e -> refreshCommitMessage());
    
    refreshCommitMessage();
    // Sets the panel's starting enabled state, which stays disabled unless the server option is
    // already checked.
    updateCommitMessageState();
    
    // Label wrap width of 400, scaled by the display's DPI factor.
    int width = 400 * WidgetUtils.getDpiFactorOf(composite);
    GridBuilder grid = GridBuilder.create(composite);
    grid.begin();
    grid.setupColumns();
    
    grid.add(localMergeButton.getControl(), grid.currentColumn(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    grid.nextRow();
    grid.add(
            ControlFactory.createLabel(
                    "To locally check how a Pull Request integrates with the latest commits, choose this option.",
                    DisplayManager.getDispatcher().getDefaultFont(),
                    width,
                    composite),
            grid.currentColumn(),
            1,
            Alignment.CENTER,
            Alignment.BEGIN);
    grid.addVerticalSpace();
    grid.add(serverMergeButton.getControl(), grid.currentColumn(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    grid.nextRow();
    grid.add(
            ControlFactory.createLabel(
                    "If your are fine with the Pull Request changes, choose this option to perform the merge directly on the Bitbucket server.",
                    DisplayManager.getDispatcher().getDefaultFont(),
                    width,
                    composite),
            grid.currentColumn(),
            1,
            Alignment.CENTER,
            Alignment.BEGIN);
    grid.nextRow();
    grid.add(control, grid.currentColumn(), 1);
    
    return composite;
  }
  
  @Override
  protected void hasChildShells() {
    // For a local merge, the stored message text is left as it was given to the constructor.
    if (localMergeButton.isChecked()) {
       mergeTarget = MergeTarget.LOCAL;
    } else if (serverMergeButton.isChecked()) {
       mergeTarget = MergeTarget.SERVER;
       commitMessageText = commitMessage.getMessage();
    } else {
      throw new BugException();
    }
    super.hasChildShells();
  }
  
  @Override
  protected void disposeShell(int returnCode) {
    super.disposeShell(returnCode);
    commitMessage.refreshItems();
  }
  
  public String getCommitMessage() {
    // A null message is returned as an empty string.
    return StringUtils.nullToEmpty(commitMessageText);
  }
  
  @NotNull
  public MergeTarget getMergeTarget() {
    // Assigned only in hasChildShells, so read it after that has run.
    return mergeTarget;
  }
  
  private void refreshCommitMessage() {
    // Shows the panel's current validation error as the dialog message.
    setMessage2(commitMessage.getValidationError());
  }
  
  // The commit message is only used when merging on the server.
  private void updateCommitMessageState() {
    commitMessage.setEnabled(serverMergeButton.isChecked());
  }
}
