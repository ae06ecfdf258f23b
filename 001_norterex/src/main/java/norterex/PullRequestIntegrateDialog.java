/*
 * Dialog that asks how to integrate a pull request: merge commit, squash commit or rebase onto the
 * target. It also offers a commit message editor and options to delete the source branch and to
 * push. createMainControl builds the controls and restores the last choices from preferences.
 * hasChildShells copies the final widget state into fields and saves the preferences, and the
 * public getters report those fields to the caller. The message editor starts from a held value or
 * a template and is disabled while rebase is selected.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.norterex.Icons;

import java.util.Collections;
import java.util.Date;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullRequestIntegrateDialog extends ConfigurableDialog
{
  /**
   * Template for the default commit message; buildDefaultMessage fills its ${id}, ${source},
   * ${target}, ${creatorName}, ${creatorEmail}, ${creationTime} and ${message} placeholders.
   */
  private static final StringProperty messageTemplate = new IntegrateTemplateProp();

  private final ReviewPullRequest pullRequest;
  private final ObjectHolder messageSource;
  private final boolean pushDeletion;
  private final boolean preferRebase;
  private final CommitMessagePanel messageField;
  private final String rebaseHint;
  private final Preferences settings;

  private final DateFormatFactory dateFormats;

  private RadioField squashButton;
  private RadioField rebaseButton;
  private CheckBoxField deleteBranchCheckbox;
  private CheckBoxField pushCheckbox;

  /**
   * The user's choices, written only in hasChildShells; before that they are false or null.
   */
  private boolean rebaseChosen;
  private boolean squashChosen;
  private String commitMessage;
  private boolean deleteBranchChosen;
  private boolean pushChosen;

  public PullRequestIntegrateDialog(@NotNull ReviewPullRequest pullRequest,
                                    ObjectHolder messageSource,
                                    boolean pushDeletion,
                                    @Nullable String rebaseHint,
                                    boolean preferRebase,
                                    @NotNull RepositoryProvider repositoryProvider,
                                    @NotNull CommitEnvironment environment,
                                    UiState uiState,
                                    @NotNull ShellScope scope,
                                    @NotNull RepositoryInfo viewer)
  {
    super(268437616,
      "sgReviewPullRequestIntegrate",
      "Integrate pull request " + pullRequest.getFirstEventDetail().toHexString(),
      describeIntegration(pullRequest),
      Icons.getMergeImage(),
      scope);
    this.pullRequest = pullRequest;
    this.messageSource = messageSource;
    this.pushDeletion = pushDeletion;
    this.preferRebase = preferRebase;
    this.rebaseHint = rebaseHint;

    // The review.pullRequest.integrate.* keys read in createMainControl and written in
    // hasChildShells are kept in this store.
    settings = uiState.getTreeState();

    messageField = CommitMessagePanel.create("Commit Message",
      viewer,
      new LogMessageSelector(viewer, viewer.getGitRepo(), repositoryProvider.getRepository(), environment),
      environment,
      true,
      Collections.<String>emptyList(),
      scope);

    dateFormats = environment.getDateFormatFactory();

    setPlacer("review.pullRequest.integrate", 550, 380, uiState.getColumnLayout().getFirst());
    setTitle(PullRequestActionNames.integratePullRequestLabel());
    getLogger().setText("Integrate");
  }

  @NotNull
  @Override
  protected Control createMainControl(@NotNull Composite mainPanel)
  {
    final Composite panel = WidgetFactory.createPanel(mainPanel);

    final ButtonGroup group = new ButtonGroup();
    final RadioField mergeCommitButton = new RadioField("Create merge commit", group, panel);
    squashButton = new RadioField("Create simple commit (squash)", group, panel);
    final TooltipPanel tooltipPanel = new TooltipPanel();
    rebaseButton = new RadioField("Rebase onto '" + pullRequest.getTarget().getNameWithoutRemote() + "'", group, tooltipPanel, panel);
    // A non-null hint becomes the rebase tooltip, and further down it also disables the rebase
    // option.
    if (rebaseHint != null)
    {
      tooltipPanel.setTooltip(rebaseHint);
    }

    final Control messageGroup = messageField.createPanel(null, false, panel);
    messageField.registerWith(getEditorRegistrar());

    messageField.setMessage(buildDefaultMessage());

    deleteBranchCheckbox = new CheckBoxField("Delete source branch '" + pullRequest.getHead().getNameWithoutRemote() + "'", panel);
    pushCheckbox = new CheckBoxField("Push pull request and remote branch deletion", panel);

    rebaseButton.setEnabled2(rebaseHint == null);
    // Push is offered only when pushDeletion is true, but its stored checked state is still
    // restored below.
    pushCheckbox.setEnabled2(pushDeletion);

    // The initial choice is rebase when it is enabled and preferred, otherwise squash when the
    // stored flag is set (false by default), otherwise merge commit. With a rebase hint present,
    // preferRebase has no effect.
    if ((rebaseButton.isEnabled()) && preferRebase)
    {
      rebaseButton.notifyGroup();
    } else if (settings.getBoolean("review.pullRequest.integrate.squash", false))
    {
      squashButton.notifyGroup();
    } else
    {
      mergeCommitButton.notifyGroup();
    }
    // Both options start checked when nothing is stored.
    deleteBranchCheckbox.setChecked(settings.getBoolean("review.pullRequest.integrate.deleteBranch", true));
    pushCheckbox.setChecked(settings.getBoolean("review.pullRequest.integrate.fetchPush", true));

    // Sets the editor state for the initial choice. The listener is added only when the rebase
    // option is enabled; without it, the editor keeps the state set here.
    updateMessageState();

    if (rebaseButton.isEnabled())
    {
      group.addChangeListener(this::updateMessageState);
    }

    mergeCommitButton.bind(uiTracker);
    squashButton.bind(uiTracker);
    rebaseButton.bind(uiTracker);
    messageField.addChangeListener(uiTracker);
    deleteBranchCheckbox.bind(uiTracker);
    pushCheckbox.bind(uiTracker);

    final LayoutBuilder ph = LayoutBuilder.forPanel(panel);
    ph.add(mergeCommitButton);
    ph.nextRow();
    ph.add(squashButton);
    ph.nextRow();
    ph.add(rebaseButton);
    ph.nextRow();
    ph.addControl(messageGroup);
    ph.nextRow();
    ph.add(deleteBranchCheckbox);
    ph.nextRow();
    ph.add(pushCheckbox);

    return panel;
  }

  /**
   * Copies the widget state into the fields that the getters return, then stores the options. The
   * squash flag is stored only when rebase is not chosen, so picking rebase keeps the earlier
   * squash-or-merge preference.
   */
  @Override
  protected void hasChildShells()
  {
    rebaseChosen = rebaseButton.isChecked();
    squashChosen = squashButton.isChecked();
    commitMessage = messageField.getMessage();
    deleteBranchChosen = deleteBranchCheckbox.isChecked();
    pushChosen = pushCheckbox.isChecked();

    if (!rebaseChosen)
    {
      settings.putBoolean("review.pullRequest.integrate.squash", squashChosen);
    }
    settings.putBoolean("review.pullRequest.integrate.deleteBranch", deleteBranchChosen);
    settings.putBoolean("review.pullRequest.integrate.fetchPush", pushChosen);

    super.hasChildShells();
  }

  @Override
  protected void focusFirstControl()
  {
    // With rebase selected the default focus applies; otherwise the message editor's refreshStatus
    // is called instead.
    if (rebaseButton.isChecked())
    {
      super.focusFirstControl();
    } else
    {
      messageField.refreshStatus();
    }
  }

  @Override
  protected void disposeShell(int returnCode)
  {
    super.disposeShell(returnCode);

    // Runs after the base class has disposed the shell.
    messageField.refreshItems();
  }

  /**
   * Set only by hasChildShells(), so it is null if the dialog was cancelled.
   */
  @NotNull
  public String getCommitMessage()
  {
    return commitMessage;
  }

  public boolean isRebaseChosen()
  {
    return rebaseChosen;
  }

  public boolean isSquashChosen()
  {
    return squashChosen;
  }

  public boolean isDeleteBranchChosen()
  {
    return deleteBranchChosen;
  }

  public boolean isPushChosen()
  {
    return pushChosen;
  }

  /**
   * A non-null value from messageSource is used unchanged, and only otherwise is the template
   * filled. Literal backslash-n pairs become line breaks first. Name and email placeholders stay
   * as written when those values are null. ${message} is replaced last, so placeholder text inside
   * the pull request message is not expanded. Example: "Merge ${source} into ${target}" with
   * display names feature and main gives "Merge feature into main".
   */
  private String buildDefaultMessage()
  {
    final String Message = (String)messageSource.getValue();
    if (Message != null)
    {
      return Message;
    }
    final String prId = pullRequest.getFirstEventDetail().toHexString();
    final PersonIdent2 creator = pullRequest.getAuthor();
    final String creatorName = creator.getName();
    final String creatorEmail = creator.getEmail();
    final Date creationTime = creator.getWhen();
    final CommitRef3 sourceBranch = pullRequest.getHead();
    final CommitRef3 targetBranch = pullRequest.getTarget();
    final NoteMessage latestMessage = pullRequest.getFirstEvent().getMessage();

    String defaultMessage = messageTemplate.getNonNullValue().replace("\\n", "\n")
      .replace("${id}", prId)
      .replace("${source}", sourceBranch.getDisplayName())
      .replace("${target}", targetBranch.getDisplayName());

    if (creatorName != null)
    {
      defaultMessage = defaultMessage.replace("${creatorName}", creatorName);
    }

    if (creatorEmail != null)
    {
      defaultMessage = defaultMessage.replace("${creatorEmail}", creatorEmail);
    }

    // The creation time is formatted with the date format from dateFormats.getDefaultFileName().
    defaultMessage = defaultMessage.replace("${creationTime}", dateFormats.getDefaultFileName().getDateFormat().format(creationTime));
    return defaultMessage.replace("${message}", latestMessage.getContent());
  }

  private void updateMessageState()
  {
    messageField.setEnabled(!rebaseButton.isChecked());
  }

  /**
   * Builds text such as "Select how to integrate 'feature' into 'main'.", using branch names
   * without the remote part.
   */
  private static String describeIntegration(@NotNull ReviewPullRequest pullRequest)
  {
    return new StringBuilder()
      .append("Select how to integrate '")
      .append(pullRequest.getHead().getNameWithoutRemote())
      .append("' into '")
      .append(pullRequest.getTarget().getNameWithoutRemote())
      .append("'.")
      .toString();
  }
}
