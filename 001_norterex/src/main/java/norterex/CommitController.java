/*
 * Keeps the commit message shown in the commit panel in step with a per-repository message store,
 * and decides when commit and push are offered. createPanel must run before the other view-facing
 * methods, because they all use the panel it builds. applyRepoState switches the current root,
 * which saves or loads the message, and works out whether commit and push are possible; when a
 * remote branch matches, it prepares a push sink supplier. A click on the commit button runs
 * commitCurrent, then the formatter check, then commitWithChoice to pick the files, then the email
 * guard in commitFiles, and finally doCommit, whose callback clears the panel's toggle and pushes.
 * The suppressUpdates flag marks text the controller writes itself, so those writes are not read
 * back as user edits.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the commit message and the commit and push actions for the current repository root.
 * <p>
 * Interactions:
 * <ul>
 * <li>Root changed</li>
 * <li>Text modified</li>
 * <li>Message loaded from the message store</li>
 * <li>Selection was set on "Commit" view</li>
 * <li>User clicked the "Commit" button</li>
 * </ul>
 */
public final class CommitController {
    private final static Logger2 log = Log.getLogger("commit.notes");

    private final DelegatingEnvironmentProvider shared;
    private final ChangeRegistry changeRegistry;
    final UsageStats fileHistory;
    final String repoPath;
    private final ListModelBase repository;
    private final CommandProcessingAware commandProcessor;
    private final Executor executor;
    private final CommitSupport commitExecutor;

    private final Preferences settings;
    private final CommitEnvironment context;
    final ShellScope uiContext;
    private final CommitMessages messageStore;
    private final ChangeListener2 messageListener;
    private final CommentLineHandler messageFormatter;

    /**
     * Set by createPanel; the methods that use the panel expect createPanel to have been called
     * first.
     */
    private CommitPanel commitView;

    // State per commit view
    private FileSet selection = FileSet.EMPTY;

    // State of current root
    @Nullable RepositoryInfo currentRepo;
    /**
     * Built by applyRepoState only when the head branch matches a ref that can be pushed to; null
     * means doCommit commits without pushing.
     */
    @Nullable private PushSinkSupplier pushSinkSupplier;

    /**
     * Current text of the commit message.
     */
    @Nullable String message;
    private boolean messageWritten;
    private boolean focused;
    /**
     * Raised while the controller writes into the panel itself, so the edit handler skips
     * reloadMessage and the write is not stored again as a user edit.
     */
    private boolean suppressUpdates;
    /**
     * Set after setMessageAndSave changes the panel's toggle and cleared when the commit action
     * fires; reloadMessage reads it to undo the toggle if the user edits the message afterwards.
     */
    private boolean commitPending;
    /**
     * True only while setMessageAndSave sets the panel's toggle, so the commit action registered
     * in createPanel returns at once if that change fires it.
     */
    private boolean committing;
    private UiThreadExecutor callbackHandle;

    public CommitController(@NotNull CommitMessages messageStore, DelegatingEnvironmentProvider shared, @NotNull ChangeRegistry changeRegistry,
                            UsageStats fileHistory, String repoPath, RevisionViewModel revisionViewModel,
                            CommandProcessingAware commandProcessor, Executor executor,
                            CommitSupport commitExecutor, Preferences settings,
                            CommitEnvironment context, @NotNull ShellScope uiContext) {
        this.messageStore = messageStore;
        this.shared = shared;
        this.changeRegistry = changeRegistry;
        this.fileHistory = fileHistory;
        this.repoPath = repoPath;
        repository = revisionViewModel;
        this.commandProcessor = commandProcessor;
        this.executor = executor;
        this.commitExecutor = commitExecutor;
        this.settings = settings;
        this.context = context;
        this.uiContext = uiContext;

        // Store notifications carry the paths whose message changed; dispose removes this listener
        // again.
        messageListener = (paths) -> {
            onChangeEvent((RepoPaths) paths);
        };

        messageStore.addListener(messageListener);
        messageFormatter = new CommentLineHandler(context);
    }

    public Pair createPanel(Composite composite) {
        commitView = new CommitPanel(context, changeRegistry, messageFormatter,
                uiContext, composite);

        // Reads the selection field on every call, so the panel sees whatever setSelection stored
        // last; it passes a null path when no item is selected.
        commitView.setCombinedFileSupplier(() -> {
            Set<TaskContext> localFiles = selection.getLocalFiles();
            Set<TaskContext> stagedFiles = selection.getStagedFiles();
            StatusEntry entry = selection.getSelectedItem();
            return new CommitFileSets(localFiles, stagedFiles, entry != null ? entry.getPath() : null);
        });
        // The button state is recomputed after every edit, even a suppressed one, because the text
        // may now be blank.
        commitView.setEditHandler(() -> {
            if (!suppressUpdates) {
                reloadMessage();
            }
            updateCommitEnabled();
        });

        // One loader instance serves both the search handler and the commit action below.
        CommitAmendMessageLoader action = new CommitAmendMessageLoader(this, context.getCommitConfirmationStore(), executor, shared,
                UiThreadExecutor.forControl(composite), uiContext);
        commitView.setSearchHandler(() -> action.run());
        // While setMessageAndSave is changing the toggle this does nothing; otherwise it clears
        // commitPending and runs the loader only when the toggle is now on.
        commitView.setCommitAction(() -> {
            if (committing) {
                return;
            }
            commitPending = false;
            if (commitView.isCommitEnabled()) {
                action.run();
            }
        });

        // Saves the push checkbox under the preference key that applyRepoState reads back as the
        // checkbox default.
        commitView.setPushAction(() -> settings.putBoolean("std.commit.push", commitView.isPushEnabled()));

        commitView.bindCommitButton(() -> commitCurrent());
        // Used as the callback executor of the email guard in commitFiles, so it must exist before
        // any commit starts.
        callbackHandle = UiThreadExecutor.forControl(commitView.getContainer());
        return new Pair(commitView.getMessageControl(), commitView.getContainer());
    }

    public void runOnView(Runnable runnable) {
        commitView.setClearHandler(runnable);
    }

    public void addCustomAction(Action action) {
        commitView.setCompletionProvider(action);
    }

    public void refresh() {
        commitView.focusMessage();
    }

    public void registerFocusListener() {
        // Only real focus transitions change the default button; a second focus-in or focus-out in
        // a row returns early because focused already holds that state.
        Listener listener = (event) -> {
            // 15 is SWT.FocusIn
            boolean focusIn = (event.type == 15);
            if (focusIn == focused) {
                return;
            }
            focused = focusIn;
            commitView.setDefaultButton(focusIn);
        };
        commitView.addFocusListener(listener);
    }

    public void setSelection(@NotNull FileSet selection) {
        this.selection = selection;
        updateCommitEnabled();
    }

    /**
     * If either context is missing, the root is cleared, commit and push are turned off, and the
     * hint is cleared.
     */
    public void applyRepoState(@Nullable RepoContext repoContext, @Nullable ActionContext actionContext) {
        if (repoContext == null || actionContext == null) {
            setRoot(null);
            commitView.setCommitWithHint(false, null);
            commitView.setPushState(false);
            updateCommitEnabled();
            return;
        }
        RepositoryInfo root = repoContext.getRepository();
        setRoot(root);

        final RefSnapshot snapshot = repoContext.getCurrentHead();
        RemoteMatch match = findMatchingRef(root, snapshot);
        final String hint = CommitSupport.getCommitMessage(root);
        // A non-null hint from CommitSupport means committing is blocked, and the hint is shown
        // to the user.
        final boolean canCommit = hint == null;
        // Pushing needs a match from findMatchingRef whose ref does not report isHead.
        final boolean canPush = match != null && !match.ref.isHead();

        pushSinkSupplier = canPush ? new CommitPushSinkFactory(this, match, root, snapshot, root, actionContext) : null;
        // Both buttons stay off while a command is processing, whatever canCommit and canPush say.
        commitView.setCommitWithHint(!commandProcessor.isProcessingCommand() && canCommit, hint);
        commitView.setPushState(!commandProcessor.isProcessingCommand() && canPush);
        // The push checkbox is ticked only when pushing is possible and the saved preference is
        // true; the preference defaults to false.
        commitView.setPushEnabled(canPush && settings.getBoolean("std.commit.push", false));
        updateCommitEnabled();
    }

    public void dispose() {
        messageStore.removeListener(messageListener);
        selection = FileSet.EMPTY;
    }

    /**
     * Asks before replacing only when a message exists, it differs from the new text, and the
     * "always replace" flag is not stored. For example, message "fix" with text "fix" goes
     * straight to setMessageAndSave. When the dialog is confirmed, ReplaceWarningAction saves the
     * checkbox as that flag and makes the same call.
     */
    public void confirmAndCommit(String text, boolean enableCommit, OptionStore options) {
        String warningKey = "commit.std.replaceWarning";
        if (message != null && !options.getFlag("commit.std.replaceWarning", false) && !Objects.equals(message, text)) {
            OptionDialog dialog = new OptionDialog(MessageDialog.questionType,
                    "commit.replaceMessage", "Replace Message", "Replace the existing message?",
                    "After replacing you can find the previous message when clicking the history button.",
                    "Replace", UiStrings.cancelLabel(), true, uiContext);
            dialog.setCheckBox("Always replace", false);
            dialog.show(new ReplaceWarningAction(this, options, dialog, text, enableCommit));
        } else {
            setMessageAndSave(text, enableCommit);
        }
    }

    /**
     * Without a root, the menu gets a single disabled entry. Otherwise it lists the optional
     * issue-tracker item, then the issue selector's entries, which archive the current message
     * when picked. A separator follows, then the history entries, which replace the message
     * without archiving.
     */
    public void fillMenu(MenuBuilder menu) {
        if (currentRepo == null) {
            menu.addDisabledItem("No history available");
            return;
        }
        Action jiraItem = createHistoryItem();
        if (jiraItem != null) {
            menu.add(jiraItem);
        }
        List<Action> issueItems = IssueSelector.showIssueSelector(repoPath,
                text -> setMessageFromText(text, true), currentRepo, context, fileHistory, executor, uiContext);
        Iterator<Action> it = issueItems.iterator();
        while (it.hasNext()) {
            menu.add(it.next());
        }
        menu.markSeparatorNeeded();
        HistoryMenuBuilder.populateHistoryMenu(messageStore, currentRepo, message, menu, messageFormatter, text -> {
            setMessageFromText(text, false);
        });
    }

    public void addCommitListener(Runnable runnable) {
        commitView.setFocusHandler(runnable);
    }

    public int getViewState() {
        return commitView.getMessageLength();
    }

    public CommitMessage getMessageState() {
        return commitView.getSelectedItem();
    }

    /**
     * The panel writes happen under suppressUpdates, so the edit handler does not call
     * reloadMessage and re-enter this method; the finally block resets the flag even if the panel
     * throws. Without a root nothing is persisted. With a root, the previous text is formatted and
     * added to history when it is non-null and archivePrevious is set; then the new text is
     * stored.
     */
    public void setMessage(CommitMessage commitMessage, boolean archivePrevious) {
        String previous;
        suppressUpdates = true;
        try {
            previous = this.message;
            this.message = commitMessage.text();
            commitView.setSelectedItem(commitMessage);
            commitView.focusIfEmpty();
        } finally {
            suppressUpdates = false;
        }
        if (currentRepo != null) {
            if (previous != null && archivePrevious) {
                String archived = messageFormatter.processMessage(previous);
                messageStore.addToHistory(currentRepo, archived);
            }
            messageStore.storeMessage(currentRepo, this.message);
        }
    }

    private void setMessageFromText(String text, boolean archivePrevious) {
        // Keeps the panel's selected item and swaps only its text.
        setMessage(CommitMessage.withText(getMessageState(), text), archivePrevious);
    }

    /**
     * Package-private so ReplaceWarningAction can call it. The new text always archives the
     * previous one. committing is raised around the toggle change so the commit action ignores it,
     * and commitPending is set last so a later user edit can turn the toggle off in reloadMessage.
     */
    final void setMessageAndSave(String text, boolean enableCommit) {
        setMessageFromText(text, true);
        committing = true;
        try {
            commitView.setCommitEnabled(enableCommit);
        } finally {
            committing = false;
        }
        commitPending = true;
    }

    private void updateCommitEnabled() {
        // The button needs a view model, no running command, a root, a non-blank message, and
        // something to commit: selected local or staged files, or a root in the merging state. For
        // example, a message of only spaces keeps the button off, while a merging root with no
        // files selected and the message "merge" turns it on.
        boolean enabled = repository != null && !commandProcessor.isProcessingCommand()
                && currentRepo != null && !StringUtils.isBlank(message) && (
                selection.getLocalFiles().size() > 0 || selection.getStagedFiles().size() > 0
                        || hasRepoChanges(currentRepo));
        commitView.setCommitButtonEnabled(enabled);
    }

    private boolean hasRepoChanges(@Nullable RepositoryInfo root) {
        // Only the merging state counts as something to commit without any selected file.
        return root != null && root.getRepoState() == RepositoryState.MERGING;
    }

    private void commitCurrent() {
        // Null when the message is null or whitespace only, in which case nothing happens;
        // otherwise the trimmed text is what gets committed.
        String trimmed = StringUtils.trimToNull(message);
        String text = trimmed;
        if (currentRepo == null || trimmed == null) {
            return;
        }
        // Conflicts are checked before the formatter sees the text, so a blocked commit shows only
        // the info dialog.
        if (hasUnmergedFiles()) {
            MessageDialogs.showInfoLater("sgCommitNotPossibleWithConflicts", CommitStrings.getCommitLabel(),
                    "Committing is not possible because you have unmerged files.",
                    "You have to resolve conflicts in your working tree before committing.", false, uiContext);
            return;
        }
        // The formatter calls back with the checked text; currentRepo is read when that callback
        // runs.
        messageFormatter.checkAndCommit(text,
                uiContext,
                checkedText -> {
                    commitWithChoice(checkedText, currentRepo);
                });
    }

    /**
     * With no local files selected, this looks for conflicted entries. Otherwise the selection's
     * flag for conflicted Index entries is the result.
     */
    private boolean hasUnmergedFiles() {
        if (selection.getLocalFiles().isEmpty()) {
            Iterator<DetailedEntry> it = selection.getEntries().iterator();
            while (it.hasNext()) {
                if (it.next().getKeyRef() == IndexStatus.CONFLICTED) {
                    return true;
                }
            }
            return false;
        }
        return selection.hasChanges();
    }

    private void commitWithChoice(String text, RepositoryInfo root) {
        // With local files selected, the commit gets an empty file list.
        if (selection.getLocalFiles().size() > 0) {
            commitFiles(List.of(), text, root);
            return;
        }
        // An entry matches when its submodule status is changed, its index status is shown in the
        // work tree panel, or its work tree status is a conflict.
        EntryMatcher matcher = (submoduleStatus, indexStatus, worktreeStatus) -> {
            return IndexStatus.isChanged(submoduleStatus) || WorkTreeFilesPanel.isStatusShown(indexStatus) || WorkTreeFilesPanel.isConflict(worktreeStatus);
        };
        Collection<ChangeEntry> collectionSelectMatching = selection.selectMatching(matcher, EntryKinds.LOCAL);
        Set<TaskContext> matchingFiles = new HashSet(selection.selectMatching(matcher, EntryKinds.STAGED));
        Set<TaskContext> stagedFiles = selection.getStagedFiles();
        // Two or more merge heads with nothing staged lead to an empty-commit confirmation; the
        // commit then runs from that confirmation's callback.
        boolean multipleRefs = root.getMergeHeads().getItems().size() >= 2;
        if (stagedFiles.isEmpty() && multipleRefs) {
            CommitSupport.confirmEmptyCommit(true, () -> {
                commitFiles(List.of(), text, root);
            }, uiContext);
            return;
        }
        // With no matching local entry, the staged files are committed. With exactly one matching
        // local entry and some staged file outside the matching staged set, a dialog asks whether
        // to commit the single file or all changes. For example, staged {a, b} and matching {a}
        // leave {b}, so the dialog opens. Any other case commits the matching staged files.
        if (collectionSelectMatching.isEmpty()) {
            commitFiles(stagedFiles, text, root);
        } else if (collectionSelectMatching.size() == 1 && CollectionUtils.difference(stagedFiles, matchingFiles).size() > 0) {
            new AffirmationDialog("sgCommitSingleOrAllWorkingTreeChanges",
                    CommitStrings.getCommitLabel(), "What do you want to commit?",
                    "You either can commit the single selected file or all (visible) changed files.",
                    "Commit File", "Commit All Changes", true, false, uiContext).
                    show(new ChoiceHandler(this, matchingFiles, text, root, stagedFiles));
        } else {
            commitFiles(matchingFiles, text, root);
        }
    }

    /**
     * The commit itself runs only from the email guard's callback.
     */
    void commitFiles(Collection<TaskContext> files, String text, RepositoryInfo root) {
        new CommitEmailGuard(context.getPreferences(), context.getCommitConfirmationStore(), executor,
                shared, callbackHandle, uiContext).ensureCommitEmail(root,
                () -> {
                    doCommit(files, text, root);
                });
    }

    private void doCommit(Collection<TaskContext> files, String text, final RepositoryInfo root) {
        // Whatever the panel's toggle shows at this moment is passed to the commit executor as the
        // amend flag.
        final boolean amend = commitView.isCommitEnabled();
        PushSink sink = null;

        // When push is ticked but the supplier cannot resolve a remote, the commit is abandoned
        // too, not just the push.
        if (commitView.isPushEnabled() && pushSinkSupplier != null) {
            sink = pushSinkSupplier.getSink();
            if (sink == null) {
                return;
            }
        }

        final PushSink pushSink = sink;
        // Runs with the new commit id. It does nothing once the panel is disposed; otherwise it
        // clears the toggle and pushes when a sink was obtained.
        Consumer<Sha1Digest> consumer = (Sha1Digest commitId) -> {
            if (commitView.getContainer().isDisposed()) {
                return;
            }
            commitView.setCommitEnabled(false);
            if (pushSink != null) {
                pushSink.push(commitId);
            }
        };

        HeadReader headReader = root.getHeadReader();
        // Only a split rebase supplies the head reader's message to the template; otherwise it is
        // null.
        String splitMessage = headReader != null && headReader.getType() == RebaseType.split
                ? headReader.getMessage() : null;

        // Usage is recorded and the commit started only from this confirmation's callback.
        CommitSupport.confirmDetachedHead(root.isUnborn(), uiContext, () -> {
            fileHistory.recordInvocation(repoPath);

            CommitMessageTemplate template = new CommitMessageTemplate(text, splitMessage, messageStore);
            commitExecutor.commit(files, root, template, amend, false, false, false, false, consumer);
        });
    }

    /**
     * Reached from user edits only, and an unchanged text is ignored. A changed text is stored
     * without archiving. If a message set by setMessageAndSave is still pending with the toggle
     * on, the toggle is switched off.
     */
    private void reloadMessage() {
        CommitMessage commitMessage = commitView.getSelectedItem();
        if (!Objects.equals(commitMessage.text(), message)) {
            setMessage(commitMessage, false);
            if (commitPending && commitView.isCommitEnabled()) {
                commitView.setCommitEnabled(false);
            }
        }
    }

    @Nullable
    private Action createHistoryItem() {
        BugtraqUrlParser bugtraq;
        if (currentRepo == null || (bugtraq = (BugtraqUrlParser) WorkTreeCommitAction.getValidationResult(
                currentRepo.getStatus()).first) == null) {
            return null;
        }
        SettingsHolder selectionModel = context.getJiraSettingsHolder();
        JiraIssueManager issueManager = JiraIssueManager.create(bugtraq.getBaseUrl(), bugtraq.getProjectKeys(),
                selectionModel, uiContext);
        return new JiraSelectAction(this, UiStrings.ellipsize("Select from JIRA"), issueManager);
    }

    private void setRoot(@Nullable final RepositoryInfo root) {
        // Must run on the SWT thread, and passing the same instance again changes nothing. The
        // formatter is reconfigured even for a null root, and the previous root's message is saved
        // only while messageWritten is set.
        DisplayManager.checkSwtThread();
        if (root == currentRepo) {
            return;
        }

        final RepositoryInfo previous = currentRepo;
        currentRepo = root;
        log.info("root changed " + previous + " -> " + root);
        messageFormatter.configure(root);
        if (previous != null && messageWritten) {
            messageStore.storeMessage(previous, message);
        }

        // A null or missing root leaves message and the panel text as they were; any other root
        // loads its stored message into both.
        if (root != null) {
            if (root.getValidity() != ValidityStatus.MISSING) {
                message = StringUtils.emptyToNull(CommitMessages.resolveMessage(root, messageStore));
                messageWritten = false;
                applyMessage(message);
            }
        }
    }

    /**
     * Events for another location, or that reload the text already held, change nothing; for
     * example, a stored "wip" while message is "wip" leaves the panel untouched. The work is
     * handed to DisplayManager.syncExec together with the panel container.
     */
    private void onChangeEvent(@NotNull RepoPaths paths) {
        DisplayManager.syncExec(() -> {
            if (currentRepo == null || !FilePath.isSameLocation(currentRepo, paths)) {
                return;
            }

            String loaded = StringUtils.emptyToNull(CommitMessages.resolveMessage(currentRepo, messageStore));
            if (Objects.equals(loaded, message)) {
                return;
            }
            message = loaded;
            messageWritten = false;
            applyMessage(loaded);
        }, commitView.getContainer());
    }

    /**
     * Only writes the panel; callers set message themselves. suppressUpdates keeps the edit
     * handler from treating the write as a user edit.
     */
    void applyMessage(@Nullable String text) {
        suppressUpdates = true;
        try {
            commitView.setMessage(StringUtils.nullToEmpty(text));
        } finally {
            suppressUpdates = false;
        }
    }

    @Nullable
    static Remote resolveCommit(@NotNull CommitRef3 ref, @NotNull RepositoryInfo repo, @NotNull RefSnapshot snapshot, @Nullable Remote remote, @NotNull ShellScope scope) {
        Remote result;
        if (remote != null) {
            return remote;
        }
        RemoteResolver resolver = PushActions.startPush(ref, repo, snapshot, (PushTargetService) null, scope);
        if (resolver == null) {
            result = null;
        } else {
            result = resolver.getSecondaryRemote();
        }
        return result;
    }

    @Nullable
    private static RemoteMatch findMatchingRef(@NotNull RepositoryInfo root, @Nullable RefSnapshot snapshot) {
        if (snapshot == null) {
            return null;
        }
        RepositoryState state = root.getRepoState();
        if (state != RepositoryState.NORMAL && state != RepositoryState.MERGING) {
            return null;
        }

        CommitRef3 headRef = snapshot.getHead();
        RefLink link = root.getGitRepo().findBranch(headRef);
        if (link == null) {
            return new RemoteMatch(headRef, null, true);
        }

        Remote remote = link.getRemote();
        CommitRef3 oldRef = link.getOldRef();
        if (remote == null || oldRef == null) {
            return null;
        }

        RefName refName = remote.asRefName();
        for (Remote candidate : snapshot.getRefList()) {
            if (refName.equals(candidate.asRefName())) {
                return new RemoteMatch(headRef, candidate, false);
            }
        }
        return null;
    }


}
