/*
 * A wizard page that collects clone settings and hands them to the CloneJob. createControl builds
 * the checkboxes, spinners, ref combos and one option panel per provider account, then wires
 * enablement and validation. It must run before any other method here, since they all use the
 * fields it assigns. setBranches fills both combos and records whether partial clone is allowed,
 * updateEnablement keeps the groups in step with the checkboxes, and checkEditor validates the
 * control being edited. runSafely reads every field, saves the depth and size defaults to
 * Preferences and passes the result to the job, taking the post-clone action from whichever
 * provider panel createOptionPanelSelector put on screen.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Options related to cloning a repository
 */
public final class CloneOptionsPanel
        extends
        WizardPage
        implements
        EditorChecker {

    /*
     * References
     */

    private final CloneJob  job;
    private final Preferences     settings;
    private final HostingProviders    pluginRegistry;

    /**
     * Set only by setBranches and false until then, which keeps the skip-large-files group
     * disabled.
     */
    private boolean partialCloneAllowed;

    /*
     * Components
     */

    private CheckBoxField  includeSubmodules;
    private CheckBoxField  fetchAllHeads;
    private CheckBoxField  fetchAllCommits;
    private RangedIntegerField    depthSpinner;
    private RemoteBranchCombo     refSelector;
    private RemoteBranchCombo     branchSelector;
    private CheckBoxField  skipLargeFiles;
    private RangedIntegerField    sizeSpinner;
    /**
     * Card panel that shows either one provider option panel or emptyPanel at a time.
     */
    private CardPanel       listPanel;
    private Control emptyPanel;

    /**
     * Maps each HostingProviderSetup to the Composite it created inside listPanel. It is filled
     * once in createControl, and its values are compared with listPanel's current card to find the
     * chosen provider.
     */
    private Map             optionPanels;

    /**
     * Layout groups that updateEnablement switches on and off as units; depthGroup is nested
     * inside fetchGroup.
     */
    private GridBuilder     fetchGroup;
    private GridBuilder     branchGroup;
    private GridBuilder     depthGroup;
    private GridBuilder     skipGroup;
    private GridBuilder     sizeGroup;

    public CloneOptionsPanel(
            @NotNull final CloneJob job,
            @NotNull final Preferences settings,
            @NotNull final HostingProviders pluginRegistry
                            ) {
        super("Selection", job);

        this.job = job;
        this.settings = settings;
        this.pluginRegistry = pluginRegistry;
    }

    /**
     * Only the edited control is checked, and only while its section applies: the ref combo when
     * not fetching all heads, the depth field when not fetching all commits, and the size field
     * when skipping large files. Any other control, such as includeSubmodules, always passes.
     */
    @Override
    public void checkEditor(
            @NotNull final Editor editor
                           ) throws ValidationException {
        if ((editor == refSelector.getCombo()) && (!fetchAllHeads.isChecked())) {
            final CommitRef3 refName = refSelector.getSelectedRef();
            // A null ref means nothing usable is selected in the Fetch Only combo.
            if (refName == null) {
                throw new ValidationException("Please specify a valid ref to clone.");
            }
        }
        else if ((editor == depthSpinner.getField()) && (!fetchAllCommits.isChecked())) {
            // The spinner's FormValidationException becomes the page's ValidationException with a
            // user-facing message; the value itself is not used here.
            try {
                depthSpinner.getValidatedValue();
            }
            catch (final FormValidationException e) {
                throw new ValidationException("Please enter a valid commit count.");
            }
        }
        else if ((editor == sizeSpinner.getField()) && (skipLargeFiles.isChecked())) {
            try {
                sizeSpinner.getValidatedValue();
            }
            catch (final FormValidationException e) {
                throw new ValidationException("Please enter a valid file size in megabytes.");
            }
        }
    }

    @Override
    public String getDescription() {
        return "Customize how and what to clone.";
    }

    @Override
    @NotNull
    public Control createControl(
            @NotNull final Composite parent
    ) {
        // Setup panel
        final Composite panel = WidgetFactory.createPanel(parent);

        // Create components
        includeSubmodules =
                new CheckBoxField(
                        "Include Submodules",
                        panel
                );

        fetchAllHeads = new CheckBoxField("Fetch all Heads and Tags", panel);

        refSelector =
                new RemoteBranchCombo(
                        "Fetch Only",
                        panel,
                        true
                );

        final Control msg = ControlFactory.createFormattedLabel(
                "Note: Pull or Fetch will not bring other refs, you will need to use " + RemoteTexts.getFetchMoreTitle() + ".",
                DisplayManager.getDispatcher().getInfoFont(),
                panel
        );

        fetchAllCommits = new CheckBoxField("Fetch all commits", panel);
        // Depth accepts 1 to 9999 commits and starts from the value last saved under
        // "clone.depth", or 1 if there is none.
        depthSpinner = new RangedIntegerField("Fetch only the latest", panel, 1, 9999);
        depthSpinner.setValue(settings.getInt("clone.depth", 1));
        final Label depthLbl = WidgetFactory.createWrappingLabel("commits", panel);

        branchSelector =
                new RemoteBranchCombo(
                        "Check Out Branch",
                        panel, false
                );
        branchSelector.sizeToContent();

        final TooltipPanel skipPanel = new TooltipPanel(true);
        skipLargeFiles = new CheckBoxField("Skip large files (\"partial clone\")", panel);

        // Size accepts 1 to 99999 MB and starts from the saved "cloneSkipSize" value, or 50.
        sizeSpinner = new RangedIntegerField("Omit files larger than", panel, 1, 99999);
        sizeSpinner.setValue(settings.getInt("cloneSkipSize", 50));
        // Both the MB label and its parent pass through skipPanel.wrap, which ties them to the
        // partial-clone warning tooltip configured below.
        final Control sizeLbl = skipPanel.wrap(WidgetFactory.createWrappingLabel("MB", skipPanel.wrap(panel)));

        skipPanel.configureTooltip("partialWarning", new Consumer<StyledTextWriter>() {
            public void accept(final StyledTextWriter s) {
                s.setPath("Warning!");
                s.setIndex(2);
                s.getLogger("This functionality depends on the capabilities of your server.");
                s.setIndex(1);
                s.getLogger("Once the clone has finished, check the Output view for possible warnings.");
            }
        });

        // Layout components
        depthGroup = new GridBuilder(panel);
        // The depth row is indented under the fetch section; the spinner fills the first column
        // and the "commits" label starts in the next one.
        depthGroup.addIndent();
        depthGroup.addColumn();
        depthGroup.addGapColumn();

        depthGroup.addColumn();
        depthGroup.addGapColumn();

        depthGroup.addColumn();
        depthGroup.addRow();
        depthGroup.addFilling(depthSpinner.getField(), depthGroup.column(), 1);
        depthGroup.add(depthLbl, depthGroup.nextColumn(), 5, Alignment.CENTER, Alignment.FILL);

        fetchGroup = new GridBuilder(panel);
        fetchGroup.addIndent();

        fetchGroup.addColumn();
        fetchGroup.addGapColumn();

        fetchGroup.addColumn();
        fetchGroup.addRow();
        fetchGroup.addFilling(refSelector.getCombo(), fetchGroup.column(), 1);

        fetchGroup.addRow();
        fetchGroup.add(msg, fetchGroup.column(), 3);

        fetchGroup.addRow();
        // The fetch-all-commits checkbox and the nested depth group share this last row of the
        // fetch group.
        fetchGroup.add(fetchAllCommits, fetchGroup.column(), 1, 1, 3);
        fetchGroup.add(depthGroup, fetchGroup.column(), 1, 1, 3);

        branchGroup = new GridBuilder(panel);

        branchGroup.addColumn();
        branchGroup.addGapColumn();
        branchGroup.addFillColumn();

        branchGroup.addRow();
        branchGroup.addFilling(branchSelector.getCombo(), branchGroup.column(), 0);

        skipGroup = new GridBuilder(panel);

        skipGroup.addColumn();
        skipGroup.addGapColumn();
        skipGroup.addFillColumn();

        skipGroup.addRow();
        skipGroup.add(skipLargeFiles, skipGroup.column(), 0);

        sizeGroup = new GridBuilder(panel);
        sizeGroup.addIndent();

        sizeGroup.addColumn();
        sizeGroup.addGapColumn();

        sizeGroup.addColumn();
        sizeGroup.addGapColumn();

        sizeGroup.addColumn();
        sizeGroup.addRow();
        sizeGroup.addFilling(sizeSpinner.getField(), sizeGroup.column(), 1);
        sizeGroup.add(sizeLbl, sizeGroup.nextColumn(), sizeGroup.lastColumn(), Alignment.CENTER, Alignment.FILL);

        // emptyPanel is the blank card used whenever no provider option panel applies.
        listPanel = new CardPanel(panel);
        emptyPanel = WidgetFactory.createPanel(listPanel);

        /*
         * Setup options
         */

        // Setup initial state
        includeSubmodules.setChecked(true);
        // Defaults are all heads, all commits and no partial clone; with these, updateEnablement
        // below disables the ref and depth controls and enables the branch section.
        fetchAllHeads.setChecked(true);
        fetchAllCommits.setChecked(true);
        skipLargeFiles.setChecked(false);

        // Bind mnemonics
        final MnemonicAssigner mnemonics = MnemonicAssigner.create();

        // Every control, including the provider panels created below, has to be attached before
        // mnemonics.assign() runs.
        includeSubmodules.attachTo(mnemonics);
        fetchAllHeads.attachTo(mnemonics);
        fetchAllCommits.attachTo(mnemonics);
        refSelector.setListener(mnemonics);
        depthSpinner.addListener2(mnemonics);
        branchSelector.setListener(mnemonics);
        skipLargeFiles.attachTo(mnemonics);
        sizeSpinner.addListener2(mnemonics);

        optionPanels = new HashMap();
        // Creates one option panel for each stored account of each public provider; when a
        // provider returns null for an account, that account gets no panel.
        for (final HostingProvider provider : HostingProviders.getPublicProviders()) {
            for (final ProviderStore pp : pluginRegistry.findProviders(provider.getName())) {
                final HostingProviderSetup optionPanel =
                        provider.createContextAction(pp, pluginRegistry.getPasswordStore(), pluginRegistry);
                if (optionPanel == null) {
                    continue;
                }
                final Composite optionPanelGui =
                        optionPanel.createPanel(listPanel, mnemonics);
                optionPanels.put(optionPanel, optionPanelGui);
            }
        }

        // assign runs after the loop because createPanel also registers the provider panels'
        // controls with this same assigner.
        mnemonics.assign();
        // Start on the blank card; a task from createOptionPanelSelector switches to a provider
        // panel later.
        listPanel.showCard(emptyPanel);

        // On modify enablement
        final EditorListener listener = editor -> updateEnablement();
        fetchAllHeads.addListener3(listener);
        fetchAllCommits.addListener3(listener);
        skipLargeFiles.addListener3(listener);

        // Applies the initial checkbox states to the groups before the panel is first shown.
        updateEnablement();

        // Register checks
        final CheckerRegistry checkerRegistry = getState();
        // Each editor registered here is validated through checkEditor above.
        checkerRegistry.registerCheckingEditor(includeSubmodules, this);
        checkerRegistry.registerCheckingEditor(fetchAllHeads, this);
        checkerRegistry.registerCheckingEditor(fetchAllCommits, this);
        checkerRegistry.registerCheckingEditor(depthSpinner.getField(), this);
        checkerRegistry.registerCheckingEditor(refSelector.getCombo(), this);
        checkerRegistry.registerCheckingEditor(skipLargeFiles, this);
        checkerRegistry.registerCheckingEditor(sizeSpinner.getField(), this);

        // Row layout
        final ControlRow botRow = ControlRow.create(panel);
        botRow.add(includeSubmodules);
        botRow.addSpacing();

        botRow.add(fetchAllHeads);

        botRow.add(fetchGroup);
        botRow.add(branchGroup);
        botRow.add(skipGroup);
        botRow.add(sizeGroup);

        botRow.addFiller();
        botRow.add((Control) listPanel);

        return panel;
    }

    /**
     * Copies the page into the job. If either spinner fails validation it returns before
     * setOptions, so the job stays unchanged and updated never runs.
     */
    @Override
    protected void runSafely(
            @NotNull final Runnable updated
                            ) {
        PostCloneAction providerSetup = null;

        // The provider whose panel is the current card supplies the post-clone action; while
        // emptyPanel is showing, providerSetup stays null.
        for (final HostingProviderSetup optionPanel : (Set<HostingProviderSetup>) optionPanels.keySet()) {
            final Control optionPanelControl = (Control) optionPanels.get(optionPanel);
            if (listPanel.getCurrentCard() == optionPanelControl) {
                providerSetup = optionPanel.getPostCloneAction();
            }
        }

        final boolean initSubs = includeSubmodules.isChecked();

        // With fetch-all-heads off, the Fetch Only ref is used and may be null. With it on, the
        // Check Out ref is used only when that combo is ready, and it must then hold a ref.
        CommitRef3 targetRef = null;
        if (!fetchAllHeads.isChecked()) {
            targetRef = refSelector.getSelectedRef();
        }
        else if (branchSelector.isReady()) {
            targetRef = Assertions.requireNotNull(branchSelector.getSelectedRef());
        }


        // 0 is passed whenever all heads or all commits are fetched, and a depth is saved as the
        // next default only when it is actually used.
        int commitLimit = 0;
        try {
            if ((!fetchAllHeads.isChecked()) && (!fetchAllCommits.isChecked())) {
                commitLimit = depthSpinner.getValidatedValue();
                settings.putInt("clone.depth", commitLimit);
            }
        }
        catch (final FormValidationException e) {
            return;
        }

        Long sizeLimit = null;
        try {
            if (skipLargeFiles.isChecked()) {
                final int sizeInMegabytes = sizeSpinner.getValidatedValue();
                // The 1024L literal makes the product a long: the maximum of 99999 MB gives
                // 104,856,551,424 bytes, which is beyond int range. The default of 50 MB gives
                // 52,428,800 bytes.
                sizeLimit = 1024L * 1024 * sizeInMegabytes;
                settings.putInt("cloneSkipSize", sizeInMegabytes);
            }
        }
        catch (final FormValidationException e) {
            return;
        }

        // The third argument is true exactly when a single ref is fetched instead of all heads.
        job.setOptions(initSubs, targetRef, !fetchAllHeads.isChecked(), providerSetup, commitLimit, sizeLimit);
        updated.run();
    }

    /**
     * Returns a task that, when run, shows the panel of the first provider whose isApplicable
     * accepts the location and scope, or the blank card if none does. The provider is chosen now,
     * not when the task runs. HashMap iteration order is unspecified, so if several providers
     * apply, which one wins is not fixed.
     */
    @NotNull
    public EdtTask createOptionPanelSelector(
            @NotNull final ResourceUri location,
            @NotNull final ShellScope scope
                    ) {
        for (final HostingProviderSetup optionPanel : ((Set<HostingProviderSetup>) optionPanels.keySet())) {
            if (optionPanel.isApplicable(location, scope)) {
                final EdtTask task = data -> {
                    final Control optionPanelControl = (Control) optionPanels.get(optionPanel);
                    listPanel.showCard(optionPanelControl);
                };
                return task;
            }
        }

        final EdtTask r = data -> listPanel.showCard(emptyPanel);

        return r;
    }

    /**
     * Sets the available branches.
     */
    public void setBranches(
            @NotNull final Collection branches,
            final boolean partialCloneAllowed,
            @Nullable final CommitRef3 defaultBranch
                           ) {
        // Stored before updateEnablement so the skip group follows the new value. When partial
        // clone is not allowed, the checkbox is cleared as well, so runSafely then passes no size
        // limit.
        this.partialCloneAllowed = partialCloneAllowed;

        // Both combos receive the same branches and the same default.
        branchSelector.populate(branches, defaultBranch);
        refSelector.populate(branches, defaultBranch);

        if (!partialCloneAllowed) {
            skipLargeFiles.setChecked(false);
        }

        updateEnablement();
    }

    /**
     * fetchAll is true when fetch-all-heads is unchecked: the Fetch Only section is then enabled
     * and the branch section disabled, and the depth group also needs fetch-all-commits unchecked.
     * For example, with heads checked the fetch group is off, the branch group is on and depth is
     * off, whatever the commits box says.
     */
    private void updateEnablement() {
        final boolean fetchAll = !fetchAllHeads.isChecked();
        fetchGroup.setGroupEnabled(fetchAll);
        branchGroup.setGroupEnabled(!fetchAll);

        final boolean enabled3 = fetchAll && !fetchAllCommits.isChecked();
        depthGroup.setGroupEnabled(enabled3);

        // The branch combo is enabled only when it holds at least one branch.
        boolean haveBranches = branchSelector.getBranchCount() > 0;
        branchSelector.setEnabled(haveBranches);

        // The size group needs both partial clone allowed and the skip checkbox checked.
        skipGroup.setGroupEnabled(partialCloneAllowed);
        final boolean enabled2 = partialCloneAllowed && skipLargeFiles.isChecked();
        sizeGroup.setGroupEnabled(enabled2);

        // Re-lays out the panel that holds the checkboxes once enablement has changed.
        includeSubmodules.getControl().getParent().layout();
    }

} // class CloneOptionsPanel
