/*
 * Backs a commit-message panel. It holds the current repository state and draft message, keeps the
 * draft in step with a per-repository notes store, and runs the commit flow. createControl must
 * run before any method that touches the panel. setCommandRunner must run before a state with a
 * repository is set, and before commit can be enabled. Edits flow through syncDraft into
 * setCommitDraft, which stores the text. Store changes come back through onRepositoryChange.
 * Pressing commit starts updateOptions, a chain of confirmation callbacks ending in
 * resolveSelection and confirmSelection, which choose the file set to commit.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogViewModel {
    private static final Logger2 log = Log.getLogger("commit.notes");

    private final DelegatingEnvironmentProvider context;
    private final ChangeRegistry settings;
    final UsageStats uiSettings;
    final String viewKey;
    private final Executor executor;
    private final CommitSupport committer;
    private final UiState preferences;
    final CommitSettings commitMode;
    private final ViewContext toolbarModel;
    final CommitEnvironment workspace;
    private final Shell shell;
    @NotNull
    private final CursorManager messages;
    final ShellScope owner;

    @NotNull
    private final CommitMessages notesStore;
    private final ChangeListener2 listener;
    private final CommentLineHandler cacheLoader;

    /**
     * Assigned by createControl and null before that call.
     */
    private CommitAreaPanel panel;
    /**
     * Starts as EMPTY and is replaced as a whole by setState. Its selected repository decides
     * where messages are stored and whether commit is possible.
     */
    ViewState2 state = ViewState2.EMPTY;
    @Nullable
    String message;
    private boolean needsRefresh;
    private boolean amend;
    /**
     * True while this class writes text into the panel itself. This lets the text listener skip
     * syncDraft instead of re-saving its own write.
     */
    private boolean updating;
    /**
     * Set once by setCommandRunner. While it is null, updateEnabled keeps commit disabled.
     */
    private CommandAwareComponent commandRunner;
    /**
     * Persisted under commitView.optionsVisible in the tree-state preferences and restored in the
     * constructor, defaulting to false.
     */
    private boolean optionsVisible;

    public LogViewModel(@NotNull CommitMessages notesStore, DelegatingEnvironmentProvider context, @NotNull ChangeRegistry settings, UsageStats uiSettings, String viewKey, Executor executor, CommitSupport committer, UiState preferences, CommitSettings commitMode, ViewContext toolbarModel, CommitEnvironment workspace, @NotNull Shell shell, @NotNull CursorManager messages, @NotNull ShellScope owner) {
        if (notesStore == null) {
            throwNotNull(0);
        }
        if (settings == null) {
            throwNotNull(1);
        }
        if (shell == null) {
            throwNotNull(2);
        }
        if (messages == null) {
            throwNotNull(3);
        }
        if (owner == null) {
            throwNotNull(4);
        }
        this.notesStore = notesStore;
        this.context = context;
        this.settings = settings;
        this.uiSettings = uiSettings;
        this.viewKey = viewKey;
        this.executor = executor;
        this.committer = committer;
        this.preferences = preferences;
        this.commitMode = commitMode;
        this.toolbarModel = toolbarModel;
        this.workspace = workspace;
        this.shell = shell;
        this.messages = messages;
        this.owner = owner;
        // Reacts to notes-store changes. It stays registered until removeListener is called.
        this.listener = e -> {
            this.onRepositoryChange((RepoPaths)e);
        };
        notesStore.addListener(this.listener);
        Preferences states = preferences.getTreeState();
        this.optionsVisible = states.getBoolean("commitView.optionsVisible", false);
        this.cacheLoader = new CommentLineHandler(workspace);
    }

    public Control createControl(Composite composite) {
        this.panel = new CommitAreaPanel(this.workspace, this.settings, this.cacheLoader, this.toolbarModel.getUpdatePolicy(), this.messages, this.owner, composite);
        // Programmatic writes set updating, so only user edits reach syncDraft. The commit
        // button's enabled state is refreshed in both cases.
        this.panel.addTextChangeListener(() -> {
            if (!this.updating) {
                this.syncDraft();
            }
            this.updateEnabled();
        });
        // One loader instance is shared. It runs on every text modification and whenever the amend
        // box is turned on, but not when it is turned off.
        LogAmendMessageLoader runner = new LogAmendMessageLoader(this, preferences.getConfirmationStore(), executor, context, UiThreadExecutor.forControl(composite), owner);
        this.panel.addTextModifyListener(()->{runner.run();});
        this.panel.addAmendListener(()->{
            if (this.panel.isAmendSelected()) {
                runner.run();
            }
        });
        // Clicking the author opens repository settings only when a repository is selected.
        this.panel.addAuthorListener(()->{
            if (state.selected == null) {
                return;
            }
            RepositorySettingsAction.openSettings(state.selected, true, owner);
        });
        // The commit button starts the flow with whatever state is current at click time.
        this.panel.addCommitButtonListener(() -> this.updateOptions(this.state));
        this.panel.setOptionsEnabled(this.optionsVisible);
        // Commit stays disabled until updateEnabled sees a command runner, a selected repository
        // and a non-blank message.
        this.panel.setCommitEnabled(false);
        return this.panel.getControl();
    }

    /**
     * Builds the message menu. With no repository it shows only a disabled placeholder. Otherwise
     * it adds the optional log and JIRA pickers, the issue-selector actions, the options toggle
     * and the history entries. Every picked text goes through commitWithMessage, which only
     * replaces the draft text.
     */
    public void addMenuItems(@Nullable LogRootSettingsProvider logEntry, @Nullable CacheProvider range, MenuBuilder gt) {
        if (this.state.selected == null) {
            gt.addDisabledItem("No history available");
            return;
        }
        if (logEntry != null && range != null) {
            gt.add(new SelectFromLogAction(this, UiStrings.ellipsize("Select from Log"), logEntry, range));
        }
        Action jiraAction = this.createJiraAction();
        if (jiraAction != null) {
            gt.add(jiraAction);
        }
        List<Action> issueActions = IssueSelector.showIssueSelector(this.viewKey, (Consumer<String>)s -> this.commitWithMessage(s), this.state.selected, this.workspace, this.uiSettings, this.executor, this.owner);
        for (Action issueAction : issueActions) {
            gt.add(issueAction);
        }
        gt.markSeparatorNeeded();
        // A true argument leads to setOptionsVisible(false). Only this hiding path shows the
        // one-time notice, and only when squash, sign-off or bypass-hook is selected.
        gt.add(ToggleActionFactory.create("More options", this.optionsVisible, z -> {
            if (z && (this.panel.isSquashSelected() || this.panel.isSignOffSelected() || this.panel.isBypassHookSelected())) {
                MessageDialog2.showOnce(MessageDialog.infoType, "commitView.hiddenOptions", "Commit", "Hidden options will be treated as unselected.", "To use the options, they need to remain visible.", this.preferences.getConfirmationStore(), "commitView.hiddenOptions", this.owner);
            }
            this.setOptionsVisible(!z);
        }));
        gt.markSeparatorNeeded();
        HistoryMenuBuilder.populateHistoryMenu(this.notesStore, this.state.selected, this.message, gt, this.cacheLoader, (Consumer<String>)s -> this.commitWithMessage(s));
    }

    /**
     * Returns the panel's message control. If the panel reports none, throwNotNull(5) raises
     * IllegalStateException.
     */
    @NotNull
    public Control getControl() {
        Control control = this.panel.getMessageControl();
        if (control == null) {
            throwNotNull(5);
        }
        return control;
    }

    /**
     * Returns the panel's focusable controls, not a file selection. A null result raises
     * IllegalStateException through index 6.
     */
    @NotNull
    public Set getSelection() {
        Set set = this.panel.getFocusableControls();
        if (set == null) {
            throwNotNull(6);
        }
        return set;
    }

    /**
     * Only an actual change updates the panel's default button for the shell.
     */
    public void setAmend(boolean amend) {
        if (amend == this.amend) {
            return;
        }
        this.amend = amend;
        this.applyAmend();
    }

    public void applyAmend() {
        this.panel.updateDefaultButton(this.amend, this.shell);
    }

    public void setCommandRunner(@NotNull CommandAwareComponent commandRunner) {
        if (commandRunner == null) {
            throwNotNull(7);
        }
        // Only one runner may be assigned; a second call fails the assertion.
        Assertions.assertTrue(this.commandRunner == null);
        this.commandRunner = commandRunner;
    }

    public CommitMessage getCommitDraft() {
        return this.panel.getMessageFormat();
    }

    /**
     * Writes the draft into the panel with updating set, and the finally block clears the flag
     * even if the panel throws. The message is then stored for the selected repository. With
     * keepPrevious, the text the panel held before the write is added to history. With no
     * repository, nothing is stored.
     */
    public void setCommitDraft(CommitMessage draft, boolean keepPrevious) {
        String previous;
        this.updating = true;
        try {
            this.message = draft.text();
            previous = this.panel.getMessage();
            this.panel.setMessageFormat(draft);
        }
        finally {
            this.updating = false;
        }
        this.panel.ensureMessageSaved();
        RepositoryInfo repository = this.state.selected;
        if (repository != null) {
            this.notesStore.storeMessage(repository, this.message);
            if (keepPrevious) {
                this.notesStore.addToHistory(repository, previous);
            }
        }
    }

    public void setState(ViewState2 viewState) {
        RepositoryInfo repository = viewState.selected;
        // This must run before state is replaced. onRootChanged compares the new root against the
        // old state.selected and stores the old message for it.
        this.onRootChanged(repository);
        this.state = viewState;
        // Squash is preselected only for a repository in the MERGING state.
        this.panel.setSquashSelected(repository != null && repository.getRepoState() == RepositoryState.MERGING);
        String amendBlocker = repository != null ? CommitSupport.getCommitMessage(repository) : null;
        // Amend is offered only when a repository is selected, no command is running and there is
        // no blocker text. The blocker text is passed along as the reason.
        this.panel.setAmendMode(repository != null && !this.commandRunner.isProcessingCommand() && amendBlocker == null, amendBlocker);
        this.panel.setMode(new CommitFileSets(viewState.repositories, viewState.branches, (FsPath)CollectionUtils.getSingleOrNull(viewState.remotes)));
        this.updateEnabled();
    }

    public boolean isDisposed2() {
        return this.panel.getControl().isDisposed();
    }

    public void removeListener() {
        this.notesStore.removeListener(this.listener);
    }

    public boolean isAmend() {
        // Reads the persisted commit-all limit and is true only for 2. It does not look at the
        // panel's amend checkbox.
        return this.commitMode.getCommitAllLimit() == 2;
    }

    public void setAfterCommit(Runnable runnable) {
        this.panel.addTextActionListener(runnable);
    }

    void commitWithMessage(String text) {
        // Keeps the other draft fields and swaps only the text. The previous text is not added to
        // history.
        this.setCommitDraft(CommitMessage.withText(this.getCommitDraft(), text), false);
    }

    private void setOptionsVisible(boolean visible) {
        // Does nothing when the value is unchanged. Otherwise it persists the value, updates the
        // panel and re-lays it out.
        if (this.optionsVisible == visible) {
            return;
        }
        this.optionsVisible = visible;
        Preferences states = this.preferences.getTreeState();
        states.putBoolean("commitView.optionsVisible", visible);
        this.panel.setOptionsEnabled(visible);
        this.panel.refreshLayout();
    }

    private void updateEnabled() {
        // StringUtils.isBlank treats both null and whitespace-only text as blank.
        boolean enabled = this.commandRunner != null && !this.commandRunner.isProcessingCommand() && this.state.selected != null && !StringUtils.isBlank(this.message);
        this.panel.setCommitEnabled(enabled);
    }

    /**
     * Snapshots the message and the four option checkboxes at click time, so later panel changes
     * do not alter a commit already under way. It returns silently when no repository is selected
     * or the trimmed message is empty.
     */
    private void updateOptions(ViewState2 viewState) {
        String trimmed = StringUtils.trimToNull(this.message);
        if (viewState.selected == null || trimmed == null) {
            return;
        }
        boolean amendSelected = this.panel.isAmendSelected();
        boolean squash = this.panel.isSquashSelected();
        boolean signOff = this.panel.isSignOffSelected();
        boolean bypassHook = this.panel.isBypassHookSelected();
        // After the commit, the panel's options are reset, unless the panel has been disposed in
        // the meantime.
        Consumer consumer = commit -> {
            if (this.panel.getControl().isDisposed()) {
                return;
            }
            this.panel.resetOptions();
        };
        HeadReader head = viewState.selected.getHeadReader();
        // The head's message is passed to the template only for a head of type split.
        String detachedTarget = head != null && head.getType() == RebaseType.split ? head.getMessage() : null;
        RepositoryInfo repository = viewState.selected;
        // Each step runs only after the previous check has passed.
        CommitSupport.confirmDetachedHead(repository.isUnborn(), this.owner, () -> {
            CommitSupport.confirmDirectCommit(Set.of(viewState.selected), this.owner, () -> {
                this.cacheLoader.checkAndCommit(trimmed, this.owner, checkedMessage -> {
                    this.resolveSelection(viewState, this.owner, (Consumer<Set>) files -> {
                        UiThreadExecutor uiExecutor = UiThreadExecutor.forControl(this.panel.getControl());
                        CommitEmailGuard emailGuard = new CommitEmailGuard(this.preferences.getTreeState(), this.preferences.getConfirmationStore(), this.executor, this.context, uiExecutor, this.owner);
                        emailGuard.ensureCommitEmail(viewState.selected, () -> {
                            // Usage is recorded under viewKey, with ".options" appended while
                            // options are visible.
                            this.uiSettings.recordInvocation(this.optionsVisible ? this.viewKey + ".options" : this.viewKey);
                            CommitMessageTemplate template = new CommitMessageTemplate(checkedMessage, detachedTarget, this.notesStore);
                            boolean hookAllowed = CommitSupport.allowEmptyCommitProp.getValueSynchronized();
                            this.committer.commit(files, viewState.selected, template, amendSelected, squash, signOff, bypassHook, hookAllowed, consumer);
                        });
                    });
                });
            });
        });
    }

    /**
     * Chooses the file set to commit and passes it to consumer. The cases are tested in order. Any
     * entry in repositories gives an empty set, at once when busy, otherwise through the
     * invisible-staged-files option handler. More than one remote commits remotes. No branches
     * asks for empty-commit confirmation and then calls confirmSelection. Anything else calls
     * confirmSelection directly.
     */
    private void resolveSelection(ViewState2 viewState, ShellScope conflictHandler, Consumer consumer) {
        if (viewState.repositories.size() > 0) {
            if (viewState.busy) {
                consumer.accept(Set.of());
                return;
            }
            OptionDialog dialog = new OptionDialog("commitInvisibleIndex", "Commit", "Commit invisible staged files?", "Some staged files are not visible at the moment.", "Commit", false, conflictHandler);
            EmptySelectionAction onEmpty = new EmptySelectionAction(this, consumer);
            dialog.setAffirmAction(onEmpty);
            return;
        }
        if (viewState.remotes.size() > 1) {
            consumer.accept(viewState.remotes);
            return;
        }
        if (viewState.branches.isEmpty()) {
            // With no branches an empty commit is offered only when there are two or more merge
            // heads.
            CommitSupport.confirmEmptyCommit(viewState.selected.getMergeHeads().getItems().size() >= 2, () -> this.confirmSelection(viewState, conflictHandler, consumer), conflictHandler);
            return;
        }
        this.confirmSelection(viewState, conflictHandler, consumer);
    }

    /**
     * Commits branches directly when the set equals remotes and the state is not stale. Otherwise
     * it builds the Commit All question, which becomes a warning with an added submodule note when
     * the state is stale.
     */
    private void confirmSelection(ViewState2 viewState, ShellScope conflictHandler, Consumer consumer) {
        MessageIcon iconType;
        Set branches = viewState.branches;
        Set tags = viewState.tags;
        if (Objects.equals(branches, viewState.remotes) && !viewState.stale) {
            consumer.accept(branches);
            return;
        }
        int limit = this.commitMode.getCommitAllLimit();
        String help = "sgCommitIndexAllWorkingTreeChanges";
        iconType = MessageDialog.questionType;
        String question = "Do you want to commit all (visible) working tree changes?";
        String confirmLabel = "Commit All";
        String details = "No file is staged yet. To commit all (visible) working tree changes, click Commit All. To stage individual changes, click " + UiStrings.cancelLabel() + ".";
        if (viewState.stale) {
            iconType = MessageDialog.warningType;
            details = details + "\n\nNote: there are submodules changes that need to be committed separately, preferably before committing to the parent repository. To commit changes for a submodule, select the submodule root directory in the Repositories view.";
        }
        // When branches equals tags there is no untracked choice to make. A non-zero stored limit
        // skips the question, and otherwise a plain Commit/Cancel dialog commits branches.
        if (Objects.equals(branches, tags)) {
            if (limit != 0 && !viewState.stale) {
                consumer.accept(branches);
                return;
            }
            OptionDialog dialog = new OptionDialog(iconType, help, CommitStrings.getCommitLabel(), question, details, confirmLabel, UiStrings.cancelLabel(), true, conflictHandler);
            StagedSelectionAction action = new StagedSelectionAction(this, consumer, branches);
            dialog.setAffirmAction(action);
            return;
        }
        // Stored limits apply only to non-stale states. Limit 2 commits branches. Limit 1 commits
        // tags, or warns when tags is empty. For example, limit 1 with tags {a} and branches {a,b}
        // commits {a}. Any other limit, or a stale state, falls through to the dialog.
        if (!viewState.stale) {
            if (limit == 2) {
                consumer.accept(branches);
                return;
            }
            if (limit == 1) {
                if (tags.isEmpty()) {
                    CommitSupport.warnNothingToCommit(conflictHandler);
                    return;
                }
                consumer.accept(tags);
                return;
            }
        }
        CommitAllDialog dialog = new CommitAllDialog(this, iconType, help, CommitStrings.getCommitLabel(), question, details, conflictHandler, limit, tags, viewState);
        // The callback supplies branches through resetCache and tags through onCancel.
        dialog.show(new CommitChoiceCallback(this, consumer, branches, tags));
    }

    private void syncDraft() {
        CommitMessage draft = this.panel.getMessageFormat();
        // Unchanged text is not saved again, so the panel's own echoes do not rewrite the store.
        if (Objects.equals(draft.text(), this.message)) {
            return;
        }
        this.setCommitDraft(draft, false);
    }

    /**
     * Returns null when no repository is selected or its status yields no bug-tracker parser.
     * Otherwise it builds a JIRA picker from the parser's base URL and project keys.
     */
    @Nullable
    private Action createJiraAction() {
        if (this.state.selected == null) {
            return null;
        }
        BugtraqUrlParser parser = (BugtraqUrlParser)WorkTreeCommitAction.getValidationResult(this.state.selected.getStatus()).first;
        if (parser == null) {
            return null;
        }
        SettingsHolder settingsHolder = this.workspace.getJiraSettingsHolder();
        JiraIssueManager jiraIssueManager = JiraIssueManager.create(parser.getBaseUrl(), parser.getProjectKeys(), settingsHolder, this.owner);
        return new SelectFromJiraAction(this, UiStrings.ellipsize("Select from JIRA"), jiraIssueManager);
    }

    /**
     * Must run on the SWT thread. The comparison is by identity, so passing the same repository
     * object does nothing. Otherwise it reconfigures the comment loader and stores the old message
     * if needsRefresh is set. For a null root it then locks the editor; for any other root it
     * loads the stored message, author and, where applicable, the sign-off default.
     */
    private void onRootChanged(@Nullable RepositoryInfo root) {
        DisplayManager.checkSwtThread();
        RepositoryInfo repository = this.state.selected;
        if (root == repository) {
            return;
        }
        log.info("root changed " + repository + " -> " + root);
        this.cacheLoader.configure(root);
        if (repository != null && this.needsRefresh) {
            this.notesStore.storeMessage(repository, this.message);
        }
        if (root == null) {
            this.panel.setMessageEditable(false);
            return;
        }
        this.message = StringUtils.emptyToNull(CommitMessages.resolveMessage(root, this.notesStore));
        this.needsRefresh = false;
        this.setMessage(this.message);
        this.panel.setMessageEditable(true);
        Config config = root.getCredentials();
        String userName = ConfigKey.USER_NAME.getValue(config);
        String userEmail = ConfigKey.USER_EMAIL.getValue(config);
        this.panel.setAuthor(userName, userEmail);
        // Sign-off is reset only when the root path or repo id really differ. A new object for the
        // same repository keeps the user's sign-off choice.
        if (repository == null || !Objects.equals(repository.getRootPath(), root.getRootPath()) || !Objects.equals(repository.getRepoId(), root.getRepoId())) {
            this.panel.setSignOffSelected(WorkTreeCommitAction.isSignoffEnabled(root));
        }
    }

    /**
     * Runs synchronously on the panel's display. It reloads the stored message only when the event
     * concerns the selected repository and the text differs from the current message.
     */
    private void onRepositoryChange(@NotNull RepoPaths e) {
        if (e == null) {
            throwNotNull(8);
        }
        Runnable action = () -> {
            if (this.state.selected != null && FilePath.isSameLocation(this.state.selected, e)) {
                String loaded = StringUtils.emptyToNull(CommitMessages.resolveMessage(this.state.selected, this.notesStore));
                if (Objects.equals(loaded, this.message)) {
                    return;
                }
                this.message = loaded;
                this.needsRefresh = false;
                this.setMessage(loaded);
            }
        };
        DisplayManager.syncExec(action, this.panel.getControl());
    }

    /**
     * A null text is written as an empty string. The updating flag keeps the text listener from
     * calling syncDraft.
     */
    void setMessage(@Nullable String text) {
        this.updating = true;
        try {
            this.panel.setMessage(StringUtils.nullToEmpty(text));
        }
        finally {
            this.updating = false;
        }
    }

    /**
     * Indexes 5 and 6 are null returns and throw IllegalStateException with no argument. Every
     * other index throws IllegalArgumentException naming a parameter position. For example, index
     * 2 (shell) reports "11", 4 reports "13", and 0, 7 and 8 report "0".
     */
    private static void throwNotNull(int index) {
        int argCount;
        String format;
        switch (index) {
            default: {
                format = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 5:
            case 6: {
                format = "@NotNull method must not return null";
                break;
            }
        }
        switch (index) {
            default: {
                argCount = 1;
                break;
            }
            case 5:
            case 6: {
                argCount = 0;
                break;
            }
        }
        Object[] args = new Object[argCount];
        switch (index) {
            default: {
                args[0] = "0";
                break;
            }
            case 1: {
                args[0] = "2";
                break;
            }
            case 2: {
                args[0] = "11";
                break;
            }
            case 3: {
                args[0] = "12";
                break;
            }
            case 4: {
                args[0] = "13";
                break;
            }
            case 5:
            case 6: {
                break;
            }
        }
        String text = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            default: {
                exception = new IllegalArgumentException(text);
                break;
            }
            case 5:
            case 6: {
                exception = new IllegalStateException(text);
                break;
            }
        }
        throw exception;
    }
}
