/*
 * Resolve dialog for transitions that need a version. It adds a list of the available versions
 * and, when a versionStore is given, a "Remember selection" checkbox. The list's selection
 * listener copies the selection into selectedVersions and refreshes each option, so
 * version-requiring buttons are disabled while nothing is selected. The initial selection comes
 * from selectMatchingVersion: the remembered version name if it is still available, otherwise the
 * available versions whose names match the issue's current versions. When the user picks a
 * transition, setSelectedTransition stores or clears the remembered name before the base class
 * closes the dialog.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ResolveVersionDialog extends JiraTransitionDialog {
    @Nullable
    private final ConfigValue versionStore;
    /**
     * Created only when versionStore is non-null; the later uses of it sit behind conditions that
     * hold only in that case.
     */
    private CheckBoxField rememberCheckBox;
    private ControlState versionList;
    /**
     * Set by each list selection change while a remember box exists, and reset once after the
     * remembered selection is applied. While it is set, unchecking the box no longer resets the
     * list.
     */
    private boolean selectionChanging;

    ResolveVersionDialog(final @NotNull String key,
                         final @NotNull String summary,
                         final @NotNull List availableVersions,
                         final @NotNull List currentVersions,
                         final @NotNull List transitions,
                         final @Nullable ConfigValue versionStore,
                         final @NotNull WindowPlacementProvider placer,
                         final @NotNull ShellScope shellScope) {
        super("scJiraResolveIssue", "Resolve issue " + key, "Select whether to resolve this issue and for which version to mark as resolved.", summary, availableVersions, currentVersions, transitions, shellScope);
        this.versionStore = versionStore;
        this.setTitle("Resolve JIRA Issue");
        this.setPlacer("jira.resolveunreleased", 400, placer);
    }

    @Override
    protected @NotNull Control createMainControl(final @NotNull Composite container) {

        Composite panel = WidgetFactory.createPanel(container);

        ReadOnlyTextField summaryField = ReadOnlyTextField.createReadOnly("Summary", this.summary, panel);
        summaryField.textWidget().setSelection(0);

        this.versionList = new ControlState(false, panel);
        this.versionList.setHeaderVisible(false);
        this.versionList.useSingleColumnResize();
        this.versionList.addColumn(new VersionLabelProvider(this, ""));

        // The visible height follows the number of available versions, held within the bounds 3
        // and 7.
        int visibleRows = RangeUtils.clamp(3, this.availableVersions.size(), 7);
        this.versionList.setVisibleSize(visibleRows, 200);

        if (this.versionStore != null) {
            this.rememberCheckBox = new CheckBoxField("Remember selection", panel);
            this.rememberCheckBox.register(this.uiTracker);
        }

        if (this.transitions.size() >= 1) {
            TransitionOption transitionOption = (TransitionOption) this.options.getFirst();
            if (transitionOption.transition.getStatus() == LifecycleAction.resolve && transitionOption.requiresVersions) {
                this.versionList.selectObject(transitionOption);
            }
        }

        this.versionList.setRows(this.availableVersions);
        ToggleBinding toggle = this.rememberCheckBox != null ? new ToggleBinding(this.rememberCheckBox, false) : null;

        // Runs on every selection change; refreshing each option re-evaluates
        // TransitionOption.isEnabled against the new selectedVersions.
        this.versionList.addSelectionListener(() -> {
            this.selectedVersions = this.versionList.getSelectedRows();
            for (TransitionOption opt : (List<TransitionOption>) this.options) {
                opt.refreshState();
            }
            if (toggle != null) {
                this.selectionChanging = true;
                // Remembering is offered only for exactly one selected version, which matches the
                // single name that setSelectedTransition stores.
                toggle.setActive(this.selectedVersions.size() == 1);
            }
        });
        String rememberedVersion = this.versionStore != null ? this.versionStore.getValue() : null;
        // True only when a remembered name matched an available version. That requires a
        // versionStore, so rememberCheckBox exists here.
        if (this.selectMatchingVersion(rememberedVersion)) {
            this.selectionChanging = false;
            this.rememberCheckBox.bind(value -> {
                // Unchecking the box reverts the list to the issue's current versions. This
                // happens only once, and only if the selection has not changed since the
                // remembered version was applied.
                if (this.rememberCheckBox.isEnabled() && !this.rememberCheckBox.isChecked()) {
                    if (this.selectionChanging) {
                        return;
                    }
                    this.selectionChanging = true;
                    this.selectMatchingVersion(null);
                }
            });
        }

        // A non-null remembered name also implies a versionStore and therefore a checkbox, so the
        // box starts checked whenever something was remembered.
        if (rememberedVersion != null && this.rememberCheckBox.isEnabled()) {
            this.rememberCheckBox.setChecked(true);
        }

        LayoutBuilder that = LayoutBuilder.create(panel);
        LayoutBuilder2 rowBuilder = LayoutBuilder2.centeredRow(panel).addFilled(summaryField);
        that.apply(rowBuilder);
        that.spacer();
        that.addRow(this.versionList.getControl());
        if (this.versionStore != null) {
            that.spacer();
            that.addCheckBox(this.rememberCheckBox);
        }

        return panel;
    }

    @Override
    protected void setSelectedTransition(final @NotNull Transition transition) {

        // Without a list selection event, selectedVersions is null and the store is left
        // untouched.
        if (this.versionStore != null && this.rememberCheckBox != null && this.selectedVersions != null) {
            if (this.rememberCheckBox.isChecked()) {
                // Stores a name only when getSingleOrNull yields a version, so a multi-version
                // selection keeps the previous memory.
                JiraVersion version = (JiraVersion) CollectionUtils.getSingleOrNull(this.selectedVersions);
                if (version != null) {
                    this.versionStore.setValue(version.getName());
                }
            }
            else {
                // Unchecking clears the memory, so the next dialog starts from the issue's current
                // versions.
                this.versionStore.setValue(null);
            }
        }

        super.setSelectedTransition(transition);
    }

    /**
     * Selects matching rows and reports whether the remembered name was used. For example, with
     * available [1.0, 2.0] and current [2.0], "1.0" selects [1.0] and returns true, while "3.0" or
     * null selects [2.0] and returns false.
     */
    private boolean selectMatchingVersion(final @Nullable String preferredVersion) {

        List matches = new ArrayList();
        boolean rememberSelection = false;

        if (preferredVersion != null) {
            for (JiraVersion version : (List<JiraVersion>) this.availableVersions) {
                if (preferredVersion.equals(version.getName())) {
                    matches.add(version);
                    rememberSelection = true;
                    break;
                }
            }
        }

        if (matches.isEmpty()) {
            for (JiraVersion issueVersion : (List<JiraVersion>) this.availableVersions) {

                // Matches by name; a name repeated in currentVersions adds the same available
                // version once for each repeat.
                for (JiraVersion currentVersion : (List<JiraVersion>) this.currentVersions) {
                    if (issueVersion.getName().equals(currentVersion.getName())) {
                        matches.add(issueVersion);
                    }
                }
            }
        }

        this.versionList.selectItems(matches);
        if (preferredVersion != null && !matches.isEmpty()) {
            // Scrolling to the first match is deferred through asyncExec on the list and happens
            // only for a non-null preferred name that found a match.
            DisplayManager.asyncExec(() -> {
                this.versionList.revealFirst(matches);
            }, this.versionList);
        }

        return rememberSelection;
    }
}
