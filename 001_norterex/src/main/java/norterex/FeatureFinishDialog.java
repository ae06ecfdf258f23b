/*
 * Dialog that gathers how to finish a feature branch: a merge commit, a squash commit or a rebase
 * onto its integration branch, an optional commit message panel, and whether to delete the branch
 * and fetch and remove the remote one. Constructor flags and stored preferences set the initial
 * choices. When the dialog completes, hasChildShells copies each widget state into package fields
 * and writes the preferences back. createOperation then passes the dialog itself to
 * FeatureFinishOperation, which reads those fields, so they must be filled before the operation
 * runs.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.norterex.Icons;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FeatureFinishDialog
    extends ConfigurableDialog
{
  /**
   * Message template shared by all instances; buildCommitMessage fills its {0} with the feature
   * name.
   */
  @NotNull
  private static final StringProperty FINISH_MESSAGE_PROP = new FeatureFinishMessageProp();

  @NotNull
  private final CommitRef3 branch;
  @NotNull
  final ObjectHolder messageStore;
  private final boolean hasRemote;
  private final boolean preferRebase;
  @NotNull
  private final GitFlowConfig flowConfig;
  /**
   * Null when no message is asked for; the dialog then skips window placement, the message row and
   * the enable toggling.
   */
  @Nullable
  private final CommitMessagePanel tagOptions;
  /**
   * When non-null, the rebase option is disabled and this text becomes its tooltip.
   */
  @Nullable
  private final String rebaseDisabledReason;
  @NotNull
  private final Preferences preferences;

  private RadioField squashOption;
  private RadioField rebaseOption;
  private CheckBoxField deleteBranchCheck;
  private CheckBoxField fetchPushCheck;

  /**
   * Results copied from the widgets in hasChildShells and read by FeatureFinishOperation;
   * selectedTag holds the message panel text, or null when there is no panel.
   */
  boolean rebaseSelected;
  boolean squashSelected;
  String selectedTag;
  boolean deleteBranchSelected;
  boolean fetchPushSelected;

  public FeatureFinishDialog(@NotNull CommitRef3 branch, @NotNull ObjectHolder messageStore, boolean hasRemote, @Nullable String rebaseDisabledReason, boolean preferRebase, @Nullable String featureName, @NotNull GitFlowConfig flowConfig, @Nullable CommitMessagePanel tagOptions, @NotNull Preferences preferences, @NotNull WindowPlacementProvider windowSizeRegistry, @NotNull ShellScope scope)
  {
    // The title reads 'Finish a feature' when a name is given, and 'Finish current feature'
    // otherwise.
    super(0x860 | (tagOptions != null ? 16 : 0) | 0x10000000, "sgFlowFeatureFinish", "Finish " + (featureName != null ? "a" : "current") + " feature", buildDescription(branch, featureName, flowConfig), Icons.getFeatureFinishImage(), scope);
    updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.remove);
    this.branch = branch;
    this.messageStore = messageStore;
    this.hasRemote = hasRemote;
    this.preferRebase = preferRebase;
    this.flowConfig = flowConfig;
    this.tagOptions = tagOptions;
    this.rebaseDisabledReason = rebaseDisabledReason;
    this.preferences = preferences;
    // Size and position are remembered under 'feature.finish' only for the larger dialog that
    // shows the message panel.
    if (tagOptions != null)
      setPlacer("feature.finish", 550, 380, windowSizeRegistry);
    setTitle("Finish Feature");
    getLogger().setText("Finish");
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent)
  {
    parent = WidgetFactory.createPanel(parent);

    ButtonGroup group = new ButtonGroup();
    RadioField mergeOption = new RadioField("Create merge commit", group, parent);
    squashOption = new RadioField("Create simple commit (squash)", group, parent);
    TooltipPanel retainHistoryOptionText = new TooltipPanel();
    rebaseOption = new RadioField("Rebase onto '" + getIntegrationBranchName(branch, flowConfig) + "'", group, retainHistoryOptionText, parent);
    if (rebaseDisabledReason != null)
      retainHistoryOptionText.setTooltip(rebaseDisabledReason);
    Control tagOptionsControl;
    if (tagOptions != null)
    {
      tagOptionsControl = tagOptions.createPanel(null, false, parent);
      tagOptions.registerWith(getEditorRegistrar());
      tagOptions.setMessage(buildCommitMessage());
    }
    else
    {
      tagOptionsControl = null;
    }
    deleteBranchCheck = new CheckBoxField("Delete feature branch", parent);
    fetchPushCheck = new CheckBoxField("Fetch latest commits and remove remote feature branch", parent);
    // Rebase is enabled only when there is no disabled reason; fetch is enabled only when there is
    // a remote.
    rebaseOption.setEnabled(rebaseDisabledReason == null);
    fetchPushCheck.setEnabled(hasRemote);
    // Initial selection is rebase when it is enabled and preferred, otherwise squash if the stored
    // preference says so, otherwise merge. For example, preferRebase true with a disabled reason
    // falls through to the squash preference.
    if (rebaseOption.isEnabled() && preferRebase)
    {
      rebaseOption.notifyGroup();
    }
    else if (preferences.getBoolean("feature.finish.squash", false))
    {
      squashOption.notifyGroup();
    }
    else
    {
      mergeOption.notifyGroup();
    }
    // Both checkboxes default to checked when no preference is stored; fetching only with a remote.
    deleteBranchCheck.setChecked(preferences.getBoolean("feature.finish.deleteBranch", true));
    fetchPushCheck.setChecked(hasRemote && preferences.getBoolean("feature.finish.fetchPush", true));

    updateTagEnabled();
    // The listener is needed only while rebase can be picked. A disabled rebase option never
    // becomes checked, so the panel's enabled state cannot change after the call above.
    if (rebaseOption.isEnabled())
    {
      group.addChangeListener(() ->
      {
        updateTagEnabled();
      });
    }

    mergeOption.addTo(uiTracker);
    squashOption.addTo(uiTracker);
    rebaseOption.addTo(uiTracker);
    if (tagOptions != null)
      tagOptions.addChangeListener(uiTracker);
    deleteBranchCheck.attachTo(uiTracker);
    fetchPushCheck.attachTo(uiTracker);

    final LayoutBuilder layout = LayoutBuilder.create(parent);
    layout.add(mergeOption);
    layout.nextRow();
    layout.add(squashOption);
    layout.nextRow();
    layout.add(rebaseOption);
    if (tagOptionsControl != null)
    {
      layout.nextRow();
      layout.addCentered(tagOptionsControl);
    }
    layout.nextRow();
    layout.add(deleteBranchCheck);
    layout.nextRow();
    layout.add(fetchPushCheck);

    return parent;
  }

  @Override
  protected void hasChildShells()
  {
    // Widget states are copied into plain fields here so that FeatureFinishOperation can read
    // them.
    rebaseSelected = rebaseOption.isChecked();
    squashSelected = squashOption.isChecked();
    selectedTag = tagOptions != null ? tagOptions.getMessage() : null;
    deleteBranchSelected = deleteBranchCheck.isChecked();
    fetchPushSelected = fetchPushCheck.isChecked();

    // The squash preference is written only for merge or squash, so picking rebase keeps the
    // earlier choice; a stored true stays true after a rebase finish.
    if (!rebaseSelected)
      preferences.putBoolean("feature.finish.squash", squashSelected);
    preferences.putBoolean("feature.finish.deleteBranch", deleteBranchSelected);
    preferences.putBoolean("feature.finish.fetchPush", fetchPushSelected);

    super.hasChildShells();
  }

  @Override
  protected void focusFirstControl()
  {
    // With rebase checked, the message panel is disabled and default focus applies; otherwise the
    // panel only refreshes its status.
    if (rebaseOption.isChecked() || tagOptions == null)
    {
      super.focusFirstControl();
    }
    else
    {
      tagOptions.refreshStatus();
    }
  }

  /**
   * Passing this dialog lets the operation read the selections captured in hasChildShells.
   */
  public AbstractEnvironmentTask createOperation(RepositoryInfo repository, GitFlowConfig flowConfig, CommitRef3 branch)
  {
    BranchDivergedHandler branchCheckout = new BranchDivergedHandler(getTitle(), getParentSource());
    return new FeatureFinishOperation(this, repository, flowConfig, branch, branchCheckout);
  }

  private String buildCommitMessage()
  {
    // A stored message wins. Otherwise the template is filled: 'Finish {0}' with feature name
    // 'login' gives 'Finish login'.
    final String message = (String) messageStore.getValue();
    if (message != null)
      return message;
    return MessageFormat.format(FINISH_MESSAGE_PROP.getNonNullValue(), FlowOperations.getFeatureName(branch, flowConfig));
  }

  private void updateTagEnabled()
  {
    if (tagOptions != null)
      tagOptions.setEnabled(!rebaseOption.isChecked());
  }

  private static String buildDescription(@NotNull CommitRef3 branch, @Nullable String featureName, @NotNull GitFlowConfig flowConfig)
  {
    final StringBuilder result = new StringBuilder();
    // For the name 'x' and an integration branch shown as 'develop', this gives: Choose how to
    // finish the feature branch 'x'. This operation will integrate the feature into the 'develop'
    // branch.
    result.
        append("Choose how to finish the ").
        append(featureName != null ?
               "feature branch '" + featureName + "'" :
               "current feature").
        append(". This operation will integrate the feature into the '").
        append(getIntegrationBranchName(branch, flowConfig)).
        append("' branch.");
    return result.toString();
  }

  @NotNull
  private static String getIntegrationBranchName(CommitRef3 branch, GitFlowConfig flowConfig)
  {
    // When the flow config reports no base branch for this branch, the develop ref is used
    // instead.
    CommitRef3 integrationBranch = flowConfig.getBaseBranch(branch, false);
    if (integrationBranch == null)
      integrationBranch = flowConfig.getDevelopRef();
    return integrationBranch.getDisplayName();
  }
}
