/*
 * A dialog for bringing commits from a base branch into a feature branch. createMainControl offers
 * merge and rebase radio buttons only when custom prefixes are supported, plus a fetch checkbox.
 * hasChildShells copies the choices into rebaseSelected and fetchSelected, which
 * FlowIntegrateOperation reads when the task from createOperation runs.
 */
package norterex;

import com.miratra.norterex.Icons;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FlowIntegrateDialog extends ConfigurableDialog {
    /**
     * Decides whether fetch is offered and whether it starts ticked.
     */
    private final boolean featureNameGiven;
    /**
     * When this is non-null, the rebase option is disabled and this text becomes its tooltip.
     */
    private final String featureName;
    /**
     * Asks for rebase as the first selection, which is honoured only while featureName is null.
     */
    private final boolean rebaseOnto;

    private final GitFlowConfig flow;
    private final String baseBranch;

    private RadioField rebaseCheck;
    private CheckBoxField fetchCheck;

    boolean rebaseSelected;
    boolean fetchSelected;

    public FlowIntegrateDialog(boolean featureNameGiven, @Nullable String featureName, boolean rebaseOnto, @Nullable String branchName,
            @NotNull String baseBranch, boolean originDevelop, @NotNull GitFlowConfig flow, @NotNull ShellScope scope) {
        // The description starts with "Merge or rebase" only when custom prefixes are supported,
        // which matches whether the radio buttons appear.
        super(268437616, "sgFlowIntegrateDevelop", "Integrate commits from '" + baseBranch + "'",
                describeIntegration(branchName, GitFlowFacade.supportsCustomPrefixes(), originDevelop), Icons.getFeatureIntegrateImage(), scope);

        updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.remove);

        this.featureNameGiven = featureNameGiven;
        this.featureName = featureName;
        this.rebaseOnto = rebaseOnto;

        this.flow = flow;
        this.baseBranch = baseBranch;

        // originDevelop picks both the title and the description's wording for the source line.
        setTitle(originDevelop ? "Integrate Develop" : "Integrate Base Branch");
        getLogger().setText("Integrate");
    }

    @Override
    protected @NotNull Control createMainControl(@NotNull Composite parent) {
        final Composite panel = WidgetFactory.createPanel(parent);

        RadioField mergeOption;
        // Without custom prefix support, neither radio button exists, and hasChildShells treats
        // the integration as a rebase.
        if (GitFlowFacade.supportsCustomPrefixes()) {
            final ButtonGroup group = new ButtonGroup();

            mergeOption = new RadioField("Merge from '" + baseBranch + "'", group, panel);

            final TooltipPanel infoPanel = new TooltipPanel();
            rebaseCheck = new RadioField("Rebase current feature onto '" + baseBranch + "'", group, infoPanel, panel);
            if (featureName != null) {
                infoPanel.setTooltip(featureName);
            }
            rebaseCheck.setEnabled2(featureName == null);

            // Rebase starts selected only when it is requested and allowed; otherwise merge is
            // selected, so a disabled option is never preselected.
            if (rebaseOnto && featureName == null) {
                rebaseCheck.notifyGroup();
            } else {
                mergeOption.notifyGroup();
            }

            mergeOption.addTo(uiTracker);
            rebaseCheck.addTo(uiTracker);
        } else {
            mergeOption = null;
            rebaseCheck = null;
        }

        fetchCheck = new CheckBoxField("Fetch latest '" + baseBranch + "' commits from remote repository", panel);
        fetchCheck.attachTo(uiTracker);
        // Fetch is enabled and ticked together, both from featureNameGiven.
        fetchCheck.setEnabled2(featureNameGiven);
        fetchCheck.setChecked(featureNameGiven);

        final LayoutBuilder builder = LayoutBuilder.of(panel);
        if (mergeOption != null) {
            // The two radio buttons are created together, so if one exists the other does too.
            Assertions.assertTrue(rebaseCheck != null);
            builder.add(mergeOption);
            builder.nextRow();
            builder.add(rebaseCheck);
            builder.endRow();
        }

        builder.add(fetchCheck);

        return panel;
    }

    @Override
    protected void hasChildShells() {
        // With no radio group the choice counts as rebase, which is the only mode the description
        // then names.
        rebaseSelected = rebaseCheck == null || rebaseCheck.isChecked();
        fetchSelected = fetchCheck.isChecked();

        super.hasChildShells();
    }

    public AbstractEnvironmentTask createOperation(RepoPaths paths, CommitRef3 branch,
            GlobalStashSettingsProvider options, ShellScope scope) {
        // Passes the flow config held by the dialog; the task reads this dialog's selections when
        // it runs.
        return new FlowIntegrateOperation(this, paths, flow, branch, scope, options);
    }

    /**
     * Example: with mergeOrRebase true, originDevelop true and branch f1, this yields "Merge or
     * rebase commits from the main development line to the feature branch 'f1'."
     */
    private static String describeIntegration(@Nullable String branchName, boolean mergeOrRebase, boolean originDevelop) {
        StringBuilder buffer = new StringBuilder();
        if (mergeOrRebase) {
            buffer.append("Merge or rebase");
        } else {
            buffer.append("Rebase");
        }
        buffer.append(" commits from ");

        if (originDevelop) {
            buffer.append("the main development line");
        } else {
            buffer.append("the base branch");
        }
        buffer.append(" to the ");

        if (branchName != null) {
            buffer.append("feature branch '");
            buffer.append(branchName);
            buffer.append("'");
        } else {
            buffer.append("current feature");
        }
        buffer.append(".");

        return buffer.toString();
    }
}
