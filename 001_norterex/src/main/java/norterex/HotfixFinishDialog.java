/*
 * Dialog that gathers how to finish a hotfix: its commit message, and whether to fetch the base
 * branch, delete the hotfix branch, create a version tag, merge to develop and push. As an
 * EditorChecker it validates the tag name. hasChildShells copies each choice into package fields
 * and writes preferences back, and createOperation passes the dialog to HotfixFinishFlow, which
 * reads those fields. Unlike the feature dialog, the message panel is always shown.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.norterex.Icons;

import java.text.MessageFormat;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HotfixFinishDialog
    extends ConfigurableDialog
    implements EditorChecker
{
  @NotNull
  private static final StringProperty FINISH_MESSAGE_PROP = new HotfixFinishMessageProp();

  @NotNull
  private final CommitRef3 branch;
  /**
   * Holds a message kept from an earlier attempt; getMessage prefers it over the template.
   */
  @NotNull
  final ObjectHolder messageStore;
  private final boolean hasRemote;
  @NotNull
  private final GitFlowConfig flowConfig;
  @NotNull
  private final CommitMessagePanel tagOptions;
  @NotNull
  private final Preferences preferences;

  private CheckBoxField deleteBranchCheck;
  private CheckBoxField fetchCheck;
  private CheckBoxField pushCheck;
  private CheckBoxField tagCheck;
  /**
   * Null when the facade reports a tag customization warning; then no tag name can be entered and
   * versionTag stays null.
   */
  @Nullable
  private TextField tagNameField;
  /**
   * Null when the facade does not support custom branches, in which case mergeSelected is false.
   */
  @Nullable
  private CheckBoxField mergeCheck;

  /**
   * Results copied from the widgets in hasChildShells for HotfixFinishFlow; tagName holds the
   * message panel text.
   */
  @Nullable
  String tagName;
  boolean deleteBranchSelected;
  boolean fetchSelected;
  boolean pushSelected;
  boolean tagSelected;
  @Nullable
  CommitRef3 versionTag;
  boolean mergeSelected;

  public HotfixFinishDialog(@NotNull CommitRef3 branch, ObjectHolder messageStore, boolean hasRemote, @NotNull GitFlowConfig flowConfig, @NotNull CommitMessagePanel tagOptions, @Nullable String hotfixName, @NotNull Preferences preferences, @NotNull WindowPlacementProvider windowSizeProvider, @NotNull ShellScope scope)
  {
    super(268437616, "sgFlowHotfixFinish", "Finish " + (hotfixName != null ? "a" : "current") + " hotfix", buildDescription(branch, hotfixName, flowConfig), Icons.getBugfixFinishImage(), scope);
    updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.remove);
    this.branch = branch;
    this.messageStore = messageStore;
    this.hasRemote = hasRemote;
    this.flowConfig = flowConfig;
    this.tagOptions = tagOptions;
    this.preferences = preferences;
    setPlacer("hotfix.finish", 550, 380, windowSizeProvider);
    setTitle("Finish Hotfix");
    getLogger().setText("Finish");
  }

  @Override
  public void checkEditor(@NotNull Editor editor)
      throws ValidationException
  {
    // Runs only for the tag checkbox or the name field, which are both registered below, so
    // toggling either one re-checks the name. An unchecked box accepts any name; a checked box
    // needs a non-null name whose full tag ref name is valid.
    if (tagNameField != null && (editor == tagCheck || editor == tagNameField))
    {
      final String tagName = tagNameField.getText();
      if (tagCheck.isChecked() && (tagName == null || !CommitRef3.isValidName(CommitRef3.tagRef(tagName).getFullName())))
        throw new ValidationException("Please enter a valid tag name.");
    }
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent)
  {
    parent = WidgetFactory.createPanel(parent);

    // The ref from rebasePrefix seeds both the message and the tag name. When it is null, the
    // message is empty and the name field gets null.
    CommitRef3 start = FlowOperations.rebasePrefix(branch, flowConfig);
    Control tagOptionsControl = tagOptions.createPanel(null, false, parent);
    tagOptions.registerWith(getEditorRegistrar());
    tagOptions.setMessage(start != null ? getMessage(start) : "");

    // Without a base branch, the master ref is used for the fetch label and the merge default.
    CommitRef3 baseBranch = flowConfig.getBaseBranch(branch, false);
    if (baseBranch == null)
      baseBranch = flowConfig.getMasterRef();
    final Composite tagPanel = WidgetFactory.createPanel(parent);
    fetchCheck = new CheckBoxField("Fetch latest '" + baseBranch.getDisplayName() + "' commits", parent);
    deleteBranchCheck = new CheckBoxField("Delete hotfix branch", parent);
    mergeCheck = GitFlowFacade.supportsCustomBranches() ? new CheckBoxField("Merge to develop", parent) : null;
    pushCheck = new CheckBoxField("Push results and remove remote hotfix branch", parent);

    final String createVersionTagText = "Create version tag";
    final String tagCreationHint = GitFlowFacade.getTagCustomizationWarning();
    // With a warning, the checkbox shows it as a tooltip and no name field is created. Otherwise
    // the checkbox gets a colon label and a name field prefilled from the start ref.
    if (tagCreationHint != null)
    {
      final TooltipPanel tooltipPanel = new TooltipPanel(false);
      tagCheck = new CheckBoxField(createVersionTagText, tooltipPanel, tagPanel);
      tagNameField = null;
      tooltipPanel.setTooltip(tagCreationHint);
    }
    else
    {
      tagCheck = new CheckBoxField(LabelFactory.withColon(createVersionTagText), tagPanel);
      tagNameField = new TextField(null, false, tagPanel);
      tagNameField.setText(start != null ? start.getShortName() : null);
      tagNameField.focus();
    }

    // Fetch is checked and enabled exactly when there is a remote, and its state is not stored as
    // a preference.
    fetchCheck.setChecked(hasRemote);
    fetchCheck.setEnabled(hasRemote);
    deleteBranchCheck.setChecked(preferences.getBoolean("hotfix.finish.deleteBranch", true));

    tagCheck.setChecked(preferences.getBoolean("hotfix.finish.tag", true));

    if (mergeCheck != null)
    {
      // Merge starts checked only when the base branch is the master ref and the stored preference
      // allows it. A base other than master leaves it unchecked, though it stays editable.
      final boolean mayMerge = Objects.equals(baseBranch, flowConfig.getMasterRef());
      mergeCheck.setChecked(mayMerge && preferences.getBoolean("hotfix.finish.performDevelopOperations", true));
    }

    pushCheck.setEnabled(hasRemote);
    pushCheck.setChecked(hasRemote && preferences.getBoolean("hotfix.finish.push", true));

    tagOptions.addChangeListener(uiTracker);

    fetchCheck.attachTo(uiTracker);
    deleteBranchCheck.attachTo(uiTracker);
    tagCheck.attachTo(uiTracker);
    if (mergeCheck != null)
      mergeCheck.attachTo(uiTracker);
    pushCheck.attachTo(uiTracker);
    if (tagNameField != null)
    {
      // The name field's enabled state follows the tag checkbox.
      EnablementBinding.bind(tagCheck, EnablementBinding.createControlEnabler(tagNameField));
      getEditorRegistrar().registerCheckingEditor(tagNameField, this);
      getEditorRegistrar().registerCheckingEditor(tagCheck, this);
    }

    LayoutBuilder2 tagPanelBuilder = LayoutBuilder2.centered(tagPanel);
    tagPanelBuilder.add(tagCheck.getControl());
    if (tagNameField != null)
    {
      tagPanelBuilder.nextRow();
      tagPanelBuilder.addCentered(tagNameField.getControl());
    }

    final LayoutBuilder layout = LayoutBuilder.create(parent);
    layout.addCentered(tagOptionsControl);
    layout.nextRow();
    layout.add(fetchCheck);
    layout.nextRow();
    layout.add(deleteBranchCheck);
    layout.nextRow();
    layout.addControl(tagPanel);
    if (mergeCheck != null)
    {
      layout.nextRow();
      layout.add(mergeCheck);
    }
    layout.nextRow();
    layout.add(pushCheck);

    return parent;
  }

  @Override
  protected void hasChildShells()
  {
    tagName = tagOptions.getMessage();
    fetchSelected = fetchCheck.isChecked();
    deleteBranchSelected = deleteBranchCheck.isChecked();
    tagSelected = tagCheck.isChecked();
    // A version tag ref is built only when tagging is chosen and a name field exists. With the
    // warning variant it stays null even when tagSelected is true.
    versionTag = tagSelected && tagNameField != null ? CommitRef3.tagRef(tagNameField.getTextNotNull()) : null;
    mergeSelected = mergeCheck != null && mergeCheck.isChecked();
    pushSelected = pushCheck.isChecked();

    preferences.putBoolean("hotfix.finish.deleteBranch", deleteBranchSelected);
    preferences.putBoolean("hotfix.finish.tag", tagSelected);
    // The merge preference is stored only when the base branch equals the master ref.
    if (Objects.equals(flowConfig.getBaseBranch(branch, false), flowConfig.getMasterRef()))
      preferences.putBoolean("hotfix.finish.performDevelopOperations", mergeSelected);
    // Push is stored only while its checkbox is enabled, so a session without a remote does not
    // overwrite a stored true with false.
    if (pushCheck.isEnabled())
      preferences.putBoolean("hotfix.finish.push", pushSelected);

    super.hasChildShells();
  }

  /**
   * Besides the divergence handler, a tag overwrite prompt built from this dialog's title and
   * parent source is passed.
   */
  public AbstractEnvironmentTask createOperation(RepositoryInfo repository, GitFlowConfig flowConfig, CommitRef3 branch)
  {
    BranchDivergedHandler branchCheckout = new BranchDivergedHandler(getTitle(), getParentSource());
    TagOverwritePrompt tagOverwritePrompt = new TagOverwritePrompt(getTitle(), getParentSource());
    return new HotfixFinishFlow(this, repository, flowConfig, branch, branchCheckout, tagOverwritePrompt);
  }

  private String getMessage(@NotNull CommitRef3 branch)
  {
    // A stored message wins. Otherwise the template gets the branch's short name: 'Finish {0}'
    // with short name 'h1' gives 'Finish h1'.
    String message = (String) messageStore.getValue();
    if (message != null)
      return message;
    return MessageFormat.format(FINISH_MESSAGE_PROP.getNonNullValue(), branch.getShortName());
  }

  private static String buildDescription(@NotNull CommitRef3 branch, @Nullable String hotfixName, GitFlowConfig flowConfig)
  {
    final StringBuilder result = new StringBuilder();
    result.
        append("Choose how to finish the ").
        append(hotfixName != null ?
               "hotfix branch '" + hotfixName + "'" :
               "current hotfix").
        append(".");
    // The merge sentence appears only when the master ref equals the base branch; a null base
    // leaves it out.
    if (flowConfig.getMasterRef().equals(flowConfig.getBaseBranch(branch, false)))
      result.
          append(" This operation will merge the hotfix into the '").
          append(flowConfig.getMasterBranch()).
          append("' and '").
          append(flowConfig.getDevelopBranch()).
          append("' branches.");
    return result.toString();
  }
}
