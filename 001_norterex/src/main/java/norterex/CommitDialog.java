/*
 * Shows a commit dialog in which the user picks either the staged or the local change tree, edits
 * a message and sets options such as amend, merge, sign-off and hook bypass. The constructor
 * builds the message panel, seeding it with deduplicated history messages for the amended
 * repository. createMainControl then builds the trees, message panel and option widgets and wires
 * the listeners. After that, editorChanged and refresh keep the validation text and the file
 * summary current. Pressing commit goes through hasChildShells → prepareCommit →
 * confirmMergeCommit → commitOrConfirmSubset → commitWith → commitAndPush, and the base close
 * behaviour runs only in commitDirectly. Callers read the snapshot fields through the getters
 * after the dialog closes.
 */
package norterex;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitDialog extends StandardDialog implements ChangeListener2, EditorListener {

    /**
     * Fixed US locale, so counts in the summary are grouped with commas, for example 1234 →
     * "1,234", whatever the user's locale is.
     */
    private static final NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance(Locale.US);

    /**
     * Changes shown in the "Staged Changes" tree; the local set below feeds the "Local Changes"
     * tree and the merge and push subset checks.
     */
    private final ChangeSet stagedSelection;
    private final ChangeSet localSelection;

    /**
     * When set, loadSelection preselects only entries that pass a status predicate driven by
     * statusFlags. It also steers the initial tree choice in createTrees.
     */
    private final boolean filterByState;
    /**
     * Enables the merge/simple-commit radio pair, the merge-versus-amend validation and the
     * staged-only merge question.
     */
    private final boolean isMerge;

    /**
     * Chooses the editable control for the local tree and lets the model apply the filter itself;
     * otherwise entries are prefiltered into a read-only tree.
     */
    private final boolean flatList;
    private final String initialMessage;
    private final CommitMessages messageStore;

    /**
     * When null, startPush commits immediately instead of going through a PushManager.
     */
    private final SettingsHolder headCommit;

    private final Preferences settings;
    private final OptionStore taskRunner;

    /**
     * Its isAmend2 and isSignOff flags decide whether missing and untracked entries count as
     * changes, both in loadSelection and in the ChangeSet.filter calls.
     */
    private final CommitOptions statusFlags;
    private final CacheProvider gitRepo;

    private final CommitEnvironment repoContext;
    private final ShowChangesAction4 diffOpener;
    final CommitMessagePanel commitForm;

    final RepositoryInfo amendedCommit;
    private final CommitAmendState messageProvider;
    private final Action pushAction;
    private final TripleHolder pushSupport;

    /**
     * Normalises history messages, supplies the comment filter for the message panel and checks
     * the draft before a commit goes ahead.
     */
    private final CommentLineHandler selectionFilter;
    /**
     * When set and there are staged changes, createTrees starts on the staged tree.
     */
    private final boolean noAmend;

    private RadioPairField mergeChoice;
    private RadioField stagedTree;
    private RadioField localTree;

    private CardPanel pageSwitcher;
    private Label summaryLabel;

    private ChangeSelectionModel stagedModel;
    private ChangeSelectionModel localModel;

    private Control stagedControl;
    private Control localControl;

    private CheckBoxField amendCheckbox;
    private ToggledPanel optionsPanel;

    private CheckBoxField signoffCheckbox;
    private CheckBoxField bypassHookCheckbox;

    /**
     * Exists only when a panel factory and an amended repository were both given; it is refreshed
     * on every selection change.
     */
    @Nullable
    private MessageHeaderPanel refreshTask;

    /**
     * Snapshot written by prepareCommit and read by callers after closing; null until a commit
     * attempt with a non-null draft.
     */
    private SelectionInfo selectionInfo;

    /**
     * Package-visible because CommitOptionHandler sets both fields when the user chooses to commit
     * all changes of a merge.
     */
    boolean localChecked;
    boolean forceCommit;
    @Nullable
    private String commitMessage;
    /**
     * True when the amend checkbox is both enabled and checked; commitWith then asks for amend
     * confirmation first.
     */
    private boolean partialCommit;
    private PushOperation pushTask;

    private boolean mergeSelected;
    private boolean signoffSelected;
    private boolean bypassHooks;


    public CommitDialog(@NotNull ChangeSet stagedSelection, @NotNull ChangeSet localSelection, boolean filterByState, boolean isMerge, boolean flatList, @Nullable String initialMessage, boolean signoffSelected, boolean noAmend, @NotNull CommitMessages messageStore, @NotNull List list, @NotNull RepositoryProvider repositoryProvider, @NotNull CommitEnvironment environment, @NotNull ShowChangesAction4 diffOpener, @Nullable RepositoryInfo amendedCommit, @Nullable TripleHolder pushSupport, @NotNull CommitAmendState messageProvider, @Nullable CommitPanelFactory commitPanelFactory, @NotNull Preferences settings, @NotNull OptionStore taskRunner, @NotNull ShellScope scope) {
        super(2160, "sgCommit", "Commit local or staged changes", "Select the files you want to commit and provide a commit message.", Icons.getCommitImage(), scope);

        String title;
        Predicate filter;
        if (stagedSelection == null) {
            throwNullViolation(0);
        }

        if (localSelection == null) {
            throwNullViolation(1);
        }

        if (messageStore == null) {
            throwNullViolation(2);
        }

        if (list == null) {
            throwNullViolation(3);
        }

        if (repositoryProvider == null) {
            throwNullViolation(4);
        }

        if (environment == null) {
            throwNullViolation(5);
        }

        if (diffOpener == null) {
            throwNullViolation(6);
        }

        if (messageProvider == null) {
            throwNullViolation(7);
        }

        if (settings == null) {
            throwNullViolation(8);
        }

        if (taskRunner == null) {
            throwNullViolation(9);
        }

        if (scope == null) {
            throwNullViolation(10);
        }

        this.stagedSelection = stagedSelection;
        this.localSelection = localSelection;
        this.filterByState = filterByState;
        this.isMerge = isMerge;
        this.flatList = flatList;
        this.initialMessage = initialMessage;
        this.signoffSelected = signoffSelected;
        this.messageStore = messageStore;
        this.headCommit = environment.getJiraSettingsHolder();
        this.settings = settings;
        this.taskRunner = taskRunner;
        this.statusFlags = environment.getCommitOptions();
        this.noAmend = noAmend;
        this.diffOpener = diffOpener;
        this.amendedCommit = amendedCommit;
        this.messageProvider = messageProvider;
        this.pushSupport = pushSupport;
        // The provider must have a repository; all later loaders and push managers draw their
        // environment factory from it.
        this.gitRepo = Assertions.requireNotNull(repositoryProvider.getRepository());
        this.repoContext = environment;

        // Configured before the history loop because processMessage depends on the amended
        // repository being set.
        this.selectionFilter = new CommentLineHandler(environment);
        selectionFilter.configure(amendedCommit);
        // The history of the amended repository is appended to a copy of the caller's list, so the
        // caller's list is not changed. Each message is normalised and whitespace-collapsed into a
        // key. Empty keys are skipped, and of two messages with equal keys only the first is
        // added.
        if (amendedCommit != null) {
            list = new ArrayList(list);
            Set<String> existing = new HashSet();
            Iterator iterator = messageStore.getHistory(amendedCommit).iterator();

            while (iterator.hasNext()) {
                String message = (String) iterator.next();
                String normalized = selectionFilter.processMessage(message);
                String key = CommitMessages.collapseWhitespace(normalized);
                if (key.length() > 0 && existing.add(key)) {
                    list.add(new Pair(key, normalized));
                }
            }
        }

        // A selector exists only for an amended repository; the message panel is told whether one
        // exists through its second argument.
        LogMessageSelector logMessageSelector = null;
        if (amendedCommit != null) {
            RemoteConfig remote = amendedCommit.getGitRepo();
            title = amendedCommit.getName();
            logMessageSelector = new LogMessageSelector(amendedCommit, remote, this.gitRepo, this.repoContext);
        } else {
            title = null;
        }

        filter = this.selectionFilter.getCommentFilter();
        // The supplier defers buildFilter, so the panel gets a filter for whatever tree and
        // selection are current when it asks, not the ones at construction.
        if (commitPanelFactory != null && amendedCommit != null) {
            this.refreshTask = commitPanelFactory.createCommitPanel(amendedCommit, () -> {
                return this.buildFilter(amendedCommit);
            }, scope);
        } else {
            this.refreshTask = null;
        }

        this.commitForm = new CommitMessagePanel(null, logMessageSelector != null, logMessageSelector, environment, amendedCommit, this.refreshTask, title, filter, false, list, scope);
        this.setTitle(CommitStrings.getCommitLabel());
        this.setPlacer("git.commit", 630, 550, this.repoContext.getDialogLayouts().getFirst());
        this.getLogger().setText(CommitStrings.getCommitTitle());

        // The push action enables itself only according to its own update; updateButtons keeps it
        // in step with the commit button afterwards.
        this.pushAction = new CommitAndPushAction(this, pushSupport);
        this.pushAction.setText("Commit & Push");
        this.pushAction.update();
    }

    /**
     * Build order matters: createTrees must run first, because the supplier, the listeners and
     * updateSummary all use the models and radio fields it creates. The parent must be non-null
     * (index 11).
     */
    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Control central;
        if (parent == null) {
            throwNullViolation(11);
        }

        Composite panel = WidgetFactory.createPanel(parent);

        SashComposite split = WidgetFactory.createContainer(panel);
        split.setRatio(0.5D);
        this.createTrees(split);
        AmendMessageLoader loader = new CommitTargetSource(this, this.taskRunner, this.repoContext.getExecutor(), this.gitRepo.getEnvironmentFactory(), UiThreadExecutor.forHost(this), this.getParentSource());
        // Gives the message panel the ref names of whichever tree's selection is active when it
        // calls, not a fixed list.
        Supplier supplier = () -> {
            return ChangedEvent.collectRefNames(this.getActiveModel().getSelectedChanges().getRefs());
        };

        this.commitForm.createPanel(supplier, true, split);
        TooltipPanel tooltip = new TooltipPanel();
        // A non-null reason both disables the amend checkbox and becomes its tooltip; with a null
        // reason the checkbox stays enabled.
        String disabledReason = this.messageProvider.getDisabledReason();
        this.amendCheckbox = new CheckBoxField(CommitStrings.getAmendLastCommitLabel(), tooltip, panel);
        tooltip.setTooltip(disabledReason);
        if (disabledReason != null) {
            this.amendCheckbox.setEnabled2(false);
        }


        // The radio pair is created only for merges, so mergeChoice stays null otherwise; every
        // later use checks for null.
        if (this.isMerge) {
            this.mergeChoice = new RadioPairField("Create", "Merge commit (multiple parents)", "Simple commit (one parent, \"squash\")", false, panel);
            this.mergeChoice.setValue(false);
        }


        this.optionsPanel = new ToggledPanel("More Options", panel, this);
        Composite optionsContent = this.createOptionsPanel(panel);
        this.optionsPanel.setControl(optionsContent);
        // Restores the draft saved by disposeShell for this repository, replacing the initial
        // panel text.
        if (this.amendedCommit != null) {
            this.commitForm.setMessage(this.messageStore.getMessage(this.amendedCommit));
        }


        // Listeners are added only after all widgets exist, so no callback sees a half-built
        // dialog. Each message edit also asks the loader to fetch the head message.
        this.commitForm.addChangeListener(this);
        loader.addListener(this.amendCheckbox);
        this.localModel.setListener(this);
        if (this.mergeChoice != null) {
            this.mergeChoice.addChangeListener(this);
        }
        this.commitForm.setOnChange(() -> {
            loader.loadHeadMessage();
        });
        // Initial validation, with message errors taking precedence over the empty-selection
        // error.
        this.validateMessage(this.commitForm.getValidationError(), this.getValidationError());

        this.updateSummary();
        // Registering widgets with the tracker lets it enable and disable them together while work
        // is in progress.
        this.stagedTree.attachTo(this.uiTracker);
        this.localTree.attachTo(this.uiTracker);
        this.commitForm.setProgressListener(this.uiTracker);
        this.amendCheckbox.attachTo(this.uiTracker);
        this.optionsPanel.addTo(this.uiTracker);
        this.signoffCheckbox.attachTo(this.uiTracker);
        this.bypassHookCheckbox.attachTo(this.uiTracker);
        if (this.mergeChoice != null) {
            this.mergeChoice.attachTo(this.uiTracker);
        }

        this.setWarning(this.initialMessage);
        // Three columns (packed, gap, growing) and two rows. The split spans row 0 and the amend
        // checkbox spans row 2; the merge choice and the options toggle and content are appended
        // below in their own rows.
        GridBuilder panelGrid = GridBuilder.create(panel, true);
        panelGrid.packedColumn();
        panelGrid.gapColumn();
        panelGrid.growColumn();
        panelGrid.fillRow();
        panelGrid.gapRow();
        panelGrid.addRow();
        panelGrid.place(split, 0, 0, 1, 3);
        panelGrid.place(this.amendCheckbox, 2, 0, 1, 3);
        if (this.mergeChoice != null) {
            panelGrid.gapRow();
            panelGrid.place(this.mergeChoice, panelGrid.addRow(), 0);
        }

        panelGrid.wideGapRow();
        panelGrid.place(this.optionsPanel.getControl(), panelGrid.addRow(), 0, 1, 3);
        panelGrid.gapRow();
        panelGrid.place(optionsContent, panelGrid.addRow(), 0, 1, 3);
        central = panel;
        if (panel == null) {
            throwNullViolation(12);
        }

        return central;
    }

    /**
     * Commit and push are both affirmative buttons tracked by uiTracker; commit is the default
     * button.
     */
    @Override
    protected void populate(@NotNull ButtonPanel panel) {
        if (panel == null) {
            throwNullViolation(13);
        }


        Button commitButton = panel.addButton(this.getLogger(), ButtonKind.AFFIRMATION);
        Button pushButton = panel.addButton(this.pushAction, ButtonKind.AFFIRMATION);
        panel.addButton(this.getCancelButton(), ButtonKind.CANCEL);
        this.setDefaultButton(commitButton);
        this.uiTracker.addButton(commitButton);
        this.uiTracker.addButton(pushButton);
    }

    /**
     * Keeps the push action in step with the base buttons, since it is not part of the base
     * enabling.
     */
    @Override
    protected void updateButtons(boolean enabled) {
        super.updateButtons(enabled);
        this.pushAction.setEnabled(enabled);
    }

    /**
     * Called on selection changes through notifyChanged. Here the tree error is passed first, so
     * it wins over a message-panel error, the reverse of editorChanged.
     */
    public void refresh(ChangeSelectionModel model) {
        this.validateMessage(this.getValidationError(), this.commitForm.getValidationError());
        this.updateSummary();
        if (this.refreshTask != null) {
            this.refreshTask.refresh();
        }

    }

    /**
     * A switch of radio button swaps the visible card and summary before revalidation; other
     * editors only revalidate.
     */
    @Override
    public void editorChanged(@NotNull Editor editor) {
        if (editor == null) {
            throwNullViolation(14);
        }

        if (editor == this.stagedTree || editor == this.localTree) {
            this.updateTreeView();
        }

        this.validateMessage(this.commitForm.getValidationError(), this.getValidationError());
    }

    /**
     * Restores the options expansion saved under "commit.expandOptions" by disposeShell,
     * defaulting to collapsed.
     */
    @Override
    protected void positionShell(@NotNull Shell shell) {
        if (shell == null) {
            throwNullViolation(15);
        }

        super.positionShell(shell);
        this.optionsPanel.setSelected(this.settings.getBoolean("commit.expandOptions", false));
    }

    @Override
    protected void focusFirstControl() {
        this.commitForm.refreshStatus();
    }

    /**
     * Intercepts the base commit handling and routes it through prepareCommit without push. The
     * base behaviour only runs later, in commitDirectly, once all confirmations have passed.
     */
    @Override
    protected void hasChildShells() {
        this.prepareCommit(false);
    }

    /**
     * Saves the expand state, and for an amended repository the draft, whatever the return code
     * is, so a cancelled dialog also keeps its draft.
     */
    @Override
    protected void disposeShell(int returnCode) {
        this.settings.putBoolean("commit.expandOptions", this.optionsPanel.isSelected());
        String draft = this.commitForm.getDraftMessage();
        if (this.amendedCommit != null) {
            this.messageStore.storeMessage(this.amendedCommit, draft);
        }

        super.disposeShell(returnCode);
        this.commitForm.refreshItems();
    }

    /**
     * Set only by the checkAndCommit callback in prepareCommit; a null value throws
     * IllegalStateException (index 16).
     */
    @NotNull
    public String getCommitMessage() {
        String message = Assertions.requireNotNull(this.commitMessage);
        if (message == null) {
            throwNullViolation(16);
        }

        return message;
    }

    /**
     * Throws IllegalStateException (index 17) if prepareCommit never reached the snapshot step.
     */
    @NotNull
    public SelectionInfo getSelectionInfo() {
        SelectionInfo info = this.selectionInfo;
        if (info == null) {
            throwNullViolation(17);
        }

        return info;
    }

    public boolean isLocalChecked() {
        return this.localChecked;
    }

    public boolean isForceCommit() {
        return this.forceCommit;
    }

    /**
     * Returns the amend choice captured by prepareCommit.
     */
    public boolean prepareAndShow() {
        return this.partialCommit;
    }

    @Nullable
    public PushOperation getPushTask() {
        return this.pushTask;
    }

    public boolean isMergeSelected() {
        return this.mergeSelected;
    }

    public boolean isSignoffSelected() {
        return this.signoffSelected;
    }

    public boolean isBypassHooks() {
        return this.bypassHooks;
    }

    /**
     * The sign-off checkbox starts from the value passed to the constructor; prepareCommit later
     * overwrites that field with the checkbox state.
     */
    private Composite createOptionsPanel(Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        this.signoffCheckbox = new CheckBoxField("Add 'Signed-off-by' signature", panel);
        this.signoffCheckbox.setChecked(this.signoffSelected);
        this.bypassHookCheckbox = new CheckBoxField("Bypass commit hook", panel);
        GridBuilder panelGrid = GridBuilder.create(panel);
        panelGrid.indentColumn();
        panelGrid.packedColumn();
        panelGrid.place(this.signoffCheckbox, panelGrid.addRow(), 1);
        panelGrid.gapRow();
        panelGrid.place(this.bypassHookCheckbox, panelGrid.addRow(), 1);
        return panel;
    }

    /**
     * forceCommit is reset on every attempt, so an earlier handler choice does not carry over. A
     * null draft leaves the dialog open with no snapshot taken. The remaining options are captured
     * before the asynchronous message check, and the chain continues only from its callback.
     */
    void prepareCommit(boolean push) {
        this.forceCommit = false;
        this.localChecked = this.localTree.isChecked();
        String draft = this.commitForm.getMessage();
        if (draft != null) {
            this.selectionInfo = this.getActiveModel().getSelectedChanges();
            this.partialCommit = this.amendCheckbox.isEnabled() && this.amendCheckbox.isChecked();
            this.mergeSelected = this.mergeChoice != null && this.mergeChoice.getSelectedButton();
            this.signoffSelected = this.signoffCheckbox.isChecked();
            this.bypassHooks = this.bypassHookCheckbox.isChecked();
            this.selectionFilter.checkAndCommit(draft, this.getParentSource(), (message) -> {
                this.commitMessage = message;
                this.confirmMergeCommit(push);
            });
        }
    }

    /**
     * Asks only when all of these hold: the staged tree is chosen, this is a merge, a merge commit
     * is not selected, and the local selection still has changes after the status filter.
     * CommitOptionHandler receives the answer.
     */
    private void confirmMergeCommit(boolean push) {
        if (!this.localChecked && this.isMerge && !this.mergeSelected && !ChangeSet.filter(this.localSelection, this.statusFlags.isSignOff(), this.statusFlags.isAmend2()).isEmpty()) {
            AffirmationDialog affirmationDialog=new AffirmationDialog("sgCommitJustStagedOrMerge", CommitStrings.getCommitLabel(), "Do you want to commit just the staged changes of the Merge?", "Your working tree contains unstaged changes, which won't be included in the Merge commit.", "Commit Staged Changes", "Commit All Changes", false, false, this.getParentSource());
            affirmationDialog.show(new CommitOptionHandler(this, push));
        } else {
            this.commitOrConfirmSubset(push);
        }

    }

    /**
     * With push requested, the subset question is skipped in two cases: the staged tree is chosen
     * and no local change passes the filter, or the local tree is chosen and its selection holds
     * every local file. Otherwise the commit goes ahead only after the user confirms.
     */
    private void commitOrConfirmSubset(boolean push) {
        if (this.pushSupport != null && push) {
            if (this.stagedTree.isChecked() && ChangeSet.filter(this.localSelection, this.statusFlags.isSignOff(), this.statusFlags.isAmend2()).isEmpty() || this.localTree.isChecked() && this.getActiveModel().getSelectedChanges().containsAll(this.localSelection.toFileList())) {
                this.commitWith(push);
                return;
            }
            OptionDialog.show("sgCommitAndPushJustSubset", CommitStrings.getCommitLabel(), "Do you want to commit and push just a subset of all changes?", "Your working tree contains more changes than just the selected ones.", "Commit Subset", this.taskRunner, "commitPushSubset", this.getParentSource(), () -> {
                this.commitWith(push);
            });
        } else {
            this.commitWith(push);
        }

    }

    /**
     * Package-visible so CommitOptionHandler can resume the chain. An amend goes through
     * confirmAmend and passes forced=true on to commitAndPush.
     */
    final void commitWith(boolean push) {
        if (!this.partialCommit) {
            this.commitAndPush(push, false);
        } else {
            this.messageProvider.confirmAmend(this.getTitle(), this.getParentSource(), () -> {
                this.commitAndPush(push, true);
            });
        }

    }

    /**
     * The active model is decided by which card is showing, so it follows updateTreeView.
     */
    private ChangeSelectionModel getActiveModel() {
        return this.pageSwitcher.getCurrentCard() == this.stagedControl ? this.stagedModel : this.localModel;
    }

    /**
     * Both radios share one group, and each is enabled only when both change sets are non-empty.
     * The diff callback compares HEAD with the index for the staged tree and HEAD with the working
     * tree otherwise.
     */
    private void createTrees(Composite parent) {
        Composite wrapper = WidgetFactory.createPanel(parent);
        ButtonGroup radioGroup = new ButtonGroup();
        this.stagedTree = new RadioField("Staged Changes", radioGroup, wrapper);
        this.localTree = new RadioField("Local Changes", radioGroup, wrapper);
        this.pageSwitcher = new CardPanel(wrapper);
        this.summaryLabel = WidgetFactory.createLabel(wrapper);
        Label tipLabel = TooltipPanel.createTooltipLabel(wrapper);
        tipLabel.setToolTipText("Double-click a file entry to show its changes.");
        Consumer<ChangeEntry> callback = (entry) -> {
            TaskContext eventEntry = entry.getEntry();
            boolean useStagedDiff = this.stagedTree.isChecked();
            this.diffOpener.showChanges(eventEntry, entry.getCounterpartEntry(), useStagedDiff ? DiffMode.HEAD_VS_INDEX : DiffMode.HEAD_VS_WORKING_TREE);
        };
        this.stagedModel = new ChangeSelectionModel(ChangeIconProvider.INSTANCE, callback);
        this.stagedControl = this.stagedModel.createReadOnlyControl(200, 450, this.pageSwitcher);
        this.loadSelection(this.stagedSelection, this.stagedModel);
        this.localModel = new ChangeSelectionModel(ChangeIconProvider.INSTANCE, callback);
        this.localControl = this.flatList ? this.localModel.createControl(200, 450, this.pageSwitcher) : this.localModel.createReadOnlyControl(200, 450, this.pageSwitcher);
        this.loadSelection(this.localSelection, this.localModel);
        boolean hasAlternative = !this.stagedSelection.isEmpty() && !this.localSelection.isEmpty();
        this.stagedTree.setEnabled2(hasAlternative);
        this.localTree.setEnabled2(hasAlternative);
        // The local tree starts selected when the staged set lacks some local file, there are
        // local changes, and neither filterByState nor noAmend applies while staged changes exist.
        // For example, staged {a} and local {a,b} with both flags off starts on local; staged
        // {a,b} and local {a} starts on staged.
        if (!isSameTree(this.stagedSelection, this.localSelection) && !this.localSelection.isEmpty() && (!this.filterByState || this.stagedSelection.isEmpty()) && (!this.noAmend || this.stagedSelection.isEmpty())) {
            this.localTree.notifyGroup();
        } else {
            this.stagedTree.notifyGroup();
        }

        // Shows the card matching the radio chosen just above before the radios start reporting
        // changes to this dialog.
        this.updateTreeView();
        this.stagedTree.bind(this);
        this.localTree.bind(this);

        GridBuilder wrapperGrid = GridBuilder.create(wrapper);
        wrapperGrid.packedColumn();
        wrapperGrid.gapColumn();
        wrapperGrid.packedColumn();
        wrapperGrid.setWidth(WidgetUtils.getDpiFactorOf(wrapper) * 30);
        wrapperGrid.packedColumn();
        wrapperGrid.fillColumn();
        wrapperGrid.packedColumn();
        wrapperGrid.addRow();
        wrapperGrid.gapRow();
        wrapperGrid.fillRow();
        wrapperGrid.gapRow();
        // The radios, summary and tip sit in row 0 at columns 0, 2, 4 and 6; the card panel fills
        // row 2 across all seven columns.
        wrapperGrid.place(this.stagedTree.getControl(), 0, 0);
        wrapperGrid.place(this.localTree.getControl(), 0, 2);
        wrapperGrid.place(this.summaryLabel, 0, 4);
        wrapperGrid.place(tipLabel, 0, 6);
        wrapperGrid.place(this.pageSwitcher, 2, 0, 1, 7);
    }

    /**
     * The first non-null of the two errors wins, and an empty string becomes null. The
     * amend-and-merge conflict is reported only when there is no other error. The second flag is
     * true only when both inputs were null and no conflict was found, so message "" with fallback
     * null blocks the dialog without any text.
     */
    private void validateMessage(@Nullable String message, @Nullable String fallback) {
        String detail = message != null ? message : fallback;
        detail = StringUtils.emptyToNull(detail);
        if (detail == null && this.mergeChoice != null && this.amendCheckbox.isChecked() && !this.mergeChoice.getSelectedButton()) {
            detail = "Can't amend and create a merge commit at the same time.";
        }

        this.setMessageState(detail, message == null && fallback == null && detail == null);
    }

    /**
     * Only a non-merge commit from the local tree with an empty local model gives an error; the
     * staged tree and merges never do here.
     */
    @Nullable
    private String getValidationError() {
        if (!this.isMerge && !this.stagedTree.isChecked()) {
            return this.localModel.isEmpty() ? "Select at least one file to commit." : null;
        } else {
            return null;
        }
    }

    private void updateTreeView() {
        this.pageSwitcher.showCard(this.stagedTree.isChecked() ? this.stagedControl : this.localControl);
        this.updateSummary();
    }

    /**
     * Untracked or index-ADDED entries count as added; otherwise missing or index-REMOVED entries
     * count as removed; everything else counts as changed. For example, one added and two changed
     * gives "3 files (+1 ~2)", a single removal gives "1 file (-1)", and no selection gives "0
     * files (~0)".
     */
    private void updateSummary() {
        Set<ChangeEntry> selected = (this.stagedTree.isChecked() ? this.stagedModel : this.localModel).getSelected();
        int total = selected.size();
        int changed = 0;
        int added = 0;
        int removed = 0;
        Iterator iterator = selected.iterator();

        while (iterator.hasNext()) {
            ChangeEntry changeEntry = (ChangeEntry) iterator.next();
            WorkTreeFileStatus worktree = changeEntry.getWorkingTreeStatus();
            IndexStatus index = changeEntry.getIndexStatus();
            if (worktree != WorkTreeFileStatus.UNTRACKED && index != IndexStatus.ADDED) {
                if (worktree != WorkTreeFileStatus.MISSING && index != IndexStatus.REMOVED) {
                    ++changed;
                } else {
                    ++removed;
                }
            } else {
                ++added;
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append(INTEGER_FORMAT.format((long) total));
        builder.append(" file");
        if (total != 1) {
            builder.append("s");
        }

        builder.append(" (");
        boolean items = false;
        if (added > 0) {
            builder.append("+");
            builder.append(INTEGER_FORMAT.format((long) added));
            items = true;
        }

        if (removed > 0) {
            if (items) {
                builder.append(" ");
            }

            builder.append("-");
            builder.append(INTEGER_FORMAT.format((long) removed));
            items = true;
        }

        if (changed > 0 || added == 0 && removed == 0) {
            if (items) {
                builder.append(" ");
            }

            builder.append("~");
            builder.append(INTEGER_FORMAT.format((long) changed));
        }

        builder.append(")");
        this.summaryLabel.setText(builder.toString());
        // Relays out the parent so the label is resized to fit the new text.
        this.summaryLabel.getParent().layout(true);
    }

    /**
     * With filterByState, a missing working-tree entry is kept only if isAmend2 is set and an
     * untracked one only if isSignOff is set. Other entries are kept unless their status detail is
     * MISSING, in which case isAmend2 decides again. Without the flag every entry is kept.
     */
    private void loadSelection(ChangeSet changes, ChangeSelectionModel model) {
        boolean hasAmend = this.statusFlags.isAmend2();
        boolean hasSignOff = this.statusFlags.isSignOff();
        ChangeFilter filter;
        if (this.filterByState) {
            filter = (entry) -> {
                WorkTreeFileStatus worktreeStatus = entry.getWorkingTreeStatus();
                if (worktreeStatus == WorkTreeFileStatus.MISSING) {
                    return hasAmend;
                } else if (worktreeStatus == WorkTreeFileStatus.UNTRACKED) {
                    return hasSignOff;
                } else {
                    return entry.getStatusDetail() == WorkingTreeStatus.MISSING ? hasAmend : true;
                }
            };
        } else {
            filter = ChangeFilter.ACCEPT_ALL;
        }

        // A flat list lets the model apply the filter; otherwise entries are prefiltered here and
        // selected unconditionally.
        if (this.flatList) {
            model.select(changes, filter);
        } else {
            List<ChangeEntry> filtered = new ArrayList();
            Iterator iterator = changes.getChanges().iterator();

            while (iterator.hasNext()) {
                ChangeEntry changeEntry = (ChangeEntry) iterator.next();
                if (filter.shouldSelect(changeEntry)) {
                    filtered.add(changeEntry);
                }
            }

            model.select(ChangeSet.of(filtered), ChangeFilter.ACCEPT_ALL);
        }

    }

    /**
     * With push, the third part of pushSupport runs a check and its callback builds a
     * PushOperation: target from the first part, refs from the second, mode from whether force is
     * required. Without push the dialog commits at once.
     */
    private void commitAndPush(boolean push, boolean forced) {
        if (this.pushSupport != null && push) {
            ShellScope scope = this.getParentSource();
            this.pushSupport.getThird().run(true, forced, (result) -> {
                PushRefMapBuilder refs = this.pushSupport.getSecond();
                this.pushTask = new PushOperation(this.pushSupport.getFirst(), refs.build(false), false, scope);
                this.pushTask.setPushMode(PushMode.fromForceFlag(result.isForceRequired()));
                this.startPush();
            }, scope);
        } else {
            this.commitDirectly();
        }

    }

    /**
     * Requires both the amended repository and push support, and asserts this. Without headCommit
     * the commit happens now. Otherwise the manager receives the commit message keyed by the
     * repository root, resolves the push target, and commits when its readiness callback fires;
     * the push task then reports to the manager.
     */
    private void startPush() {
        Assertions.assertTrue(this.amendedCommit != null && this.pushSupport != null);
        if (this.headCommit == null) {
            this.commitDirectly();
        } else {
            ShellScope shell = this.getParentSource();
            PushManager manager = new PushManager(this.gitRepo.getEnvironmentFactory(), this.headCommit, this.repoContext.getExecutor(), shell);
            manager.addPendingMessages(Collections.singletonMap(Assertions.requireNotNull(this.amendedCommit).getRootPath(), this.commitMessage));
            manager.startResolve(PushManager.toPushTargets(Collections.singleton(this.amendedCommit)));
            manager.runWhenJiraReady(manager.getCommitMessageStore(this.amendedCommit), () -> {
                this.commitDirectly();
            }, this.repoContext.getDialogLayouts().getFirst(), shell);
            this.pushTask.setListener(manager);
        }

    }

    /**
     * Runs the base behaviour that hasChildShells overrides, which is what finally completes the
     * commit.
     */
    private void commitDirectly() {
        super.hasChildShells();
    }

    /**
     * Containment goes one way only: first {a,b} with second {a} gives true, and the reverse gives
     * false.
     */
    private static boolean isSameTree(ChangeSet first, ChangeSet second) {
        return first.toFileList().containsAll(second.toFileList());
    }

    /**
     * For the staged tree, each selected path and its counterpart go into repositoryPaths. For the
     * local tree, untracked paths go into resetPaths, other paths into repoFiles, and counterparts
     * into repoFiles. includeLocal is true when any of the sets is non-empty. A null repository
     * throws with index 18.
     */
    private CommitFilter buildFilter(@NotNull RepositoryInfo repository) {
        if (repository == null) {
            throwNullViolation(18);
        }

        Set<FsPath> repositoryPaths = new HashSet();
        Set<FsPath> repoFiles = new HashSet();
        Set<FsPath> resetPaths = new HashSet();
        if (this.stagedTree.isChecked()) {
            Iterator iterator = this.stagedModel.getSelected().iterator();

            while (iterator.hasNext()) {
                ChangeEntry entryPath = (ChangeEntry) iterator.next();
                repositoryPaths.add(entryPath.getEntry().getRefName());
                TaskContext counterpart = entryPath.getCounterpartEntry();
                if (counterpart != null) {
                    repositoryPaths.add(counterpart.getRefName());
                }
            }
        } else {
            Iterator iterator = this.localModel.getSelected().iterator();

            while (iterator.hasNext()) {
                ChangeEntry changeEntry = (ChangeEntry) iterator.next();
                FsPath entryPath = changeEntry.getEntry().getRefName();
                if (changeEntry.getWorkingTreeStatus() == WorkTreeFileStatus.UNTRACKED) {
                    resetPaths.add(entryPath);
                } else {
                    repoFiles.add(entryPath);
                }

                TaskContext counterpart = changeEntry.getCounterpartEntry();
                if (counterpart != null) {
                    repoFiles.add(counterpart.getRefName());
                }
            }
        }

        boolean includeLocal = repositoryPaths.size() > 0 || repoFiles.size() > 0 || resetPaths.size() > 0;
        return new CommitFilter(repository, null, repositoryPaths, repoFiles, resetPaths, true, includeLocal);
    }

    /**
     * Assumes the notifying model is a ChangeSelectionModel; any other type fails the cast.
     */
    @Override
    public void notifyChanged(Object model) {
        this.refresh((ChangeSelectionModel) model);
    }

    /**
     * Always throws. Indexes 12, 16 and 17 mean a null return value and produce an
     * IllegalStateException with no argument. Every other index means a null parameter and
     * produces an IllegalArgumentException whose message carries a position string taken from the
     * third switch.
     */
    private static void throwNullViolation(int index) {
        String template;
        switch (index) {
            default:
                template = "Argument %s for @NotNull parameter must not be null";
                break;
            case 12:
            case 16:


            case 17:
                template = "@NotNull method must not return null";
        }

        int argCount;
        switch (index) {
            default:
                argCount = 1;
                break;
            case 12:
            case 16:


            case 17:
                argCount = 0;

        }

        Object[] args = new Object[argCount];
        switch (index) {
            default:
                args[0] = "0";
                break;
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "8";
                break;
            case 3:
                args[0] = "9";
                break;
            case 4:
                args[0] = "10";
                break;
            case 5:
                args[0] = "11";
                break;
            case 6:
                args[0] = "12";
                break;
            case 7:
                args[0] = "15";
                break;
            case 8:
                args[0] = "17";
                break;
            case 9:
                args[0] = "18";
                break;
            case 10:
                args[0] = "19";
            case 12:
            case 16:


            case 17:
        }

        String text = String.format(template, args);
        RuntimeException exception;
        switch (index) {
            default:
                exception = new IllegalArgumentException(text);
                break;
            case 12:
            case 16:


            case 17:
                exception = new IllegalStateException(text);
        }

        throw exception;
    }
}
