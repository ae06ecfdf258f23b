/*
 * A dialog that collects how a release is finished: the message, the merge strategy into master,
 * fetch, branch deletion, tagging and push. createMainControl builds the widgets and pre-fills
 * them from saved preferences. hasChildShells copies the widget state into package-visible fields
 * and stores preferences, and FlowFinishOperation reads those fields when it runs. The merge-mode
 * warning is computed once and decides whether the combo is editable and whether its choice is
 * stored.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FlowFinishReleaseDialog extends ConfigurableDialog implements EditorChecker {
    private static final StringProperty messageProp = new FinishReleaseMessageProp();

    private final CommitRef3 currentBranch;
    /**
     * Owned by FlowFinishReleaseAction; when it holds a non-null value, that value replaces the
     * template message as the dialog opens.
     */
    final ObjectHolder messageHolder;
    private final boolean remoteAvailable;
    private final GitFlowConfig flow;
    private final CommitMessagePanel commitMessageField;
    private final Preferences settings;

    /**
     * This is null when the merge strategy may be chosen; otherwise it holds the reason, which is
     * shown as the combo's tooltip.
     */
    private final String mergeModeWarning;

    private ChoiceField mergeModeCombo;
    private CheckBoxField deleteBranchCheck;
    private CheckBoxField fetchCheck;
    private CheckBoxField pushCheck;
    private CheckBoxField tagCheck;
    private @Nullable
    TextField tagNameField;

    /**
     * Holds the message text read in hasChildShells; FlowFinishOperation passes it to the holder
     * and to finishStrategyFlow.
     */
    @Nullable String releaseBranch;
    @NotNull MergeStrategy mergeMode = FlowOperations.NO_FF_MODE;
    boolean deleteBranchSelected;
    boolean fetchSelected;
    boolean pushSelected;
    /**
     * Stays null when tagging is off or when no tag name field exists, even if tagSelected is
     * true.
     */
    @Nullable CommitRef3 tagRef;
    boolean tagSelected;

    public FlowFinishReleaseDialog(@NotNull CommitRef3 currentBranch, @NotNull ObjectHolder messageHolder, boolean remoteAvailable,
            @NotNull GitFlowConfig flow, @NotNull CommitMessagePanel commitMessageField,
            @Nullable String releaseName, @NotNull Preferences settings, @NotNull WindowPlacementProvider placement, @NotNull ShellScope scope) {
        // The title reads "Finish a release" when a release name is passed and "Finish current
        // release" when it is not.
        super(268437616, "sgFlowReleaseFinish", "Finish " + (releaseName != null ? "a" : "current") + " release",
                buildFinishDescription(currentBranch, releaseName, flow), null, scope);

        updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.remove);

        this.currentBranch = currentBranch;
        this.messageHolder = messageHolder;
        this.remoteAvailable = remoteAvailable;
        this.flow = flow;
        this.commitMessageField = commitMessageField;
        this.settings = settings;

        mergeModeWarning = checkMergeModeSupport(currentBranch, flow);

        setPlacer("release.finish", 550, 380, placement);

        setTitle("Finish Release");
        getLogger().setText("Finish");
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Checks only when a tag name field exists and the editor is the checkbox or that field,
        // so ticking the checkbox also re-checks the name.
        if (tagNameField != null && (editor == tagCheck || editor == tagNameField)) {
            String name = tagNameField.getText();
            // An unticked tag box accepts any name; a ticked one needs text that forms a valid
            // full tag ref name.
            if (tagCheck.isChecked() && (name == null || !CommitRef3.isValidName(CommitRef3.tagRef(name).getFullName()))) {
                throw new ValidationException("Please enter a valid tag name.");
            }
        }
    }

    @Override
    protected @NotNull Control createMainControl(@NotNull Composite parent) {
        final Composite panel = WidgetFactory.createPanel(parent);
        final CommitRef3 releaseName = FlowOperations.replacePrefix(currentBranch, flow);

        final Control messagePanel = commitMessageField.createPanel(null, false, panel);
        commitMessageField.registerWith(getEditorRegistrar());
        commitMessageField.setMessage(buildTagMessage(releaseName));

        final Composite tagPanel = WidgetFactory.createPanel(panel);

        // This value only feeds the fetch checkbox label; when no base branch is configured, the
        // develop ref is named instead.
        CommitRef3 baseBranch = flow.getBaseBranch(currentBranch, false);
        if (baseBranch == null) {
            baseBranch = flow.getDevelopRef();
        }
        final String masterBranch = flow.getMasterBranch();

        TooltipPanel mergeModeComboPanel = new TooltipPanel(true);
        mergeModeCombo = new FinishMergeModeChooser (this, new ComboField(null, panel, mergeModeComboPanel, true), masterBranch);
        mergeModeComboPanel.setTooltip(mergeModeWarning);

        final List<MergeStrategy> mergeModes = List.of(MergeStrategy.NO_FF, MergeStrategy.FF_ONLY, MergeStrategy.SQUASH);
        mergeModeCombo.setItems(mergeModes);
        // A missing preference is passed as an empty string along with the no-fast-forward
        // fallback. Any resulting mode outside the three offered ones also falls back to
        // no-fast-forward.
        MergeStrategy mode = MergeStrategy.fromValue(StringUtils.nullToEmpty(settings.getString("release.finish.mergeMode", null)), FlowOperations.NO_FF_MODE);
        if (!mergeModes.contains(mode)) {
            mode = FlowOperations.NO_FF_MODE;
        }
        // When a warning exists, the combo is disabled and shows no-fast-forward, the only mode
        // used in that case.
        mergeModeCombo.setEnabled(mergeModeWarning == null);
        mergeModeCombo.setSelectedItem(mergeModeWarning == null ? mode : FlowOperations.NO_FF_MODE);

        fetchCheck = new CheckBoxField("Fetch latest '" + baseBranch.getShortName() + "' and '" + masterBranch + "' commits", panel);
        deleteBranchCheck = new CheckBoxField("Delete release branch", panel);
        pushCheck = new CheckBoxField("Push results and remove remote release branch", panel);

        final String tagOption = "Create version tag";
        final String customizeWarning = GitFlowFacade.getTagCustomizationWarning();

        // When tag customization is unavailable, only the checkbox is shown, with the warning as
        // its tooltip, and tagRef later stays null.
        if (customizeWarning != null) {
            TooltipPanel tagComboPanel = new TooltipPanel(false);
            tagCheck = new CheckBoxField(tagOption, tagComboPanel, tagPanel);
            tagNameField = null;
            tagComboPanel.setTooltip(customizeWarning);
        } else {
            tagCheck = new CheckBoxField(LabelFactory.withColon(tagOption), tagPanel);
            tagNameField = new TextField("", false, tagPanel);
            // Pre-fills the release name and selects it, so typing replaces it.
            tagNameField.setText(releaseName.getNameWithoutRemote());
            tagNameField.selectAll();
        }

        // Without remote branches, fetch and push are both disabled, and push is unticked whatever
        // the saved preference says.
        fetchCheck.setChecked(remoteAvailable);
        fetchCheck.setEnabled2(remoteAvailable);
        deleteBranchCheck.setChecked(settings.getBoolean("release.finish.deleteBranch", true));
        tagCheck.setChecked(settings.getBoolean("release.finish.tag", true));
        pushCheck.setEnabled2(remoteAvailable);
        pushCheck.setChecked(remoteAvailable && settings.getBoolean("release.finish.push", true));

        commitMessageField.setProgressListener(uiTracker);
        fetchCheck.attachTo(uiTracker);
        deleteBranchCheck.attachTo(uiTracker);
        tagCheck.attachTo(uiTracker);
        pushCheck.attachTo(uiTracker);

        if (tagNameField != null) {
            // The name field is enabled only while the tag box is ticked. Both are registered with
            // this dialog as checker, so checkEditor validates them.
            EnablementBinding.bind(tagCheck, new Enablable[]{EnablementBinding.createEnabler(tagNameField)});
            getEditorRegistrar().registerCheckingEditor(tagCheck, this);
            getEditorRegistrar().registerCheckingEditor((Editor) Assertions.assertNotNull(tagNameField), this);
        }

        final LayoutBuilder2 tagBuilder = LayoutBuilder2.centered(tagPanel);
        tagBuilder.addNx(tagCheck);
        if (tagNameField != null) {
            tagBuilder.addFilled(tagNameField);
        }

        final LayoutBuilder builder = LayoutBuilder.of(panel);
        builder.addCentered(messagePanel);
        builder.nextRow();
        builder.add(mergeModeCombo.getControl());
        builder.nextRow();
        builder.add(fetchCheck);
        builder.nextRow();
        builder.add(deleteBranchCheck);
        builder.nextRow();
        builder.add((Control) tagPanel);
        builder.nextRow();
        builder.add(pushCheck);

        return panel;
    }

    @Override
    protected void hasChildShells() {
        // Copies the widget state into the fields FlowFinishOperation reads; super is called only
        // after these copies and the preference writes.
        releaseBranch = commitMessageField.getMessage();
        // When a warning exists, the combo is ignored and no-fast-forward is used.
        mergeMode = mergeModeWarning == null ?
                (MergeStrategy) mergeModeCombo.getSelectedItem() :
                FlowOperations.NO_FF_MODE;
        fetchSelected = fetchCheck.isChecked();
        deleteBranchSelected = deleteBranchCheck.isChecked();
        tagSelected = tagCheck.isChecked();
        tagRef = tagSelected && tagNameField != null ?
                CommitRef3.tagRef(tagNameField.getValue()) :
                null;
        pushSelected = pushCheck.isChecked();

        // Storing the mode only when the combo was editable stops a forced no-fast-forward from
        // overwriting the saved choice.
        if (mergeModeWarning == null) {
            settings.putString("release.finish.mergeMode", mergeMode.getValue());
        }
        settings.putBoolean("release.finish.deleteBranch", deleteBranchSelected);
        settings.putBoolean("release.finish.tag", tagSelected);
        // A disabled push box means there is no remote, so its forced unticked state is not saved
        // over the preference.
        if (pushCheck.isEnabled()) {
            settings.putBoolean("release.finish.push", pushSelected);
        }

        super.hasChildShells();
    }

    public AbstractEnvironmentTask createOperation(RepositoryInfo repository, GitFlowConfig flow, CommitRef3 branch) {
        // Both prompts use this dialog's title and parent source. The flow parameter shadows the
        // field, and the parameter is what the task receives.
        final BranchDivergedHandler divergedHandler =
                new BranchDivergedHandler(getTitle(), getParentSource());
        final TagOverwritePrompt tagPolicy =
                new TagOverwritePrompt(getTitle(), getParentSource());
        return new FlowFinishOperation (this, repository, flow, branch, divergedHandler, tagPolicy);
    }

    private String buildTagMessage(CommitRef3 releaseName) {
        // A message left in the shared holder, for example after a finish that threw, takes
        // precedence over the template.
        final String savedMessage = (String) messageHolder.getValue();
        if (savedMessage != null) {
            return savedMessage;
        }
        // With the default template "Finish {0}" and the release name 1.2, this gives "Finish
        // 1.2"; MessageFormat's quoting rules apply to the template.
        return MessageFormat.format(messageProp.getNonNullValue(), releaseName.getNameWithoutRemote());
    }

    private static @Nullable String checkMergeModeSupport(@NotNull CommitRef3 branch, @NotNull GitFlowConfig flow) {
        // Returns null only when base branches are supported and the branch has no strict base
        // branch. When support is missing, the message names that cause first.
        final boolean canUseMasterBase = GitFlowFacade.supportsBaseBranches();
        final CommitRef3 baseBranch = flow.getBaseBranch(branch, true);

        if (!canUseMasterBase || baseBranch != null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("Customizing the master merge mode is not supported because ");
            if (!canUseMasterBase) {
                buffer.append("in the Preferences, section 'Git Executable' the system Git-Flow is configured.");
            } else {
                buffer.append("the release has the base branch '").append(baseBranch.getShortName()).append("' configured.");
            }

            return buffer.toString();
        }

        return null;
    }

    private static String buildFinishDescription(@NotNull CommitRef3 branch, @Nullable String releaseName, GitFlowConfig flow) {
        StringBuilder buffer = new StringBuilder();

        buffer.append("Choose how to finish the ");
        if (releaseName != null) {
            buffer.append("release branch '");
            buffer.append(releaseName);
            buffer.append("'");
        } else {
            buffer.append("current release");
        }
        buffer.append(".");

        // Adds the merge sentence only when the non-strict base branch is the develop ref; a null
        // base branch compares unequal, so no sentence is added.
        if (flow.getDevelopRef().equals(flow.getBaseBranch(branch, false))) {
            buffer.append(" This operation will merge the current release into the '");
            buffer.append(flow.getMasterBranch());
            buffer.append("' and '");
            buffer.append(flow.getDevelopBranch());
            buffer.append("' branches.");
        }

        return buffer.toString();
    }

}
