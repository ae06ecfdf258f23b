/*
 * Drives AI commit message generation for one commit editor. updateState takes new repository and
 * configuration state, rebuilds one CommitMessageComposer per configured commit profile and
 * recomputes the busy and apply flags. performAction then asks for consent, resolves a pending
 * generated message, cancels a running request or starts a new one. Each composer's results are
 * queued as ComposeResultTask objects on a serial task queue. The icon, status text and both flags
 * are shared fields; refreshView derives them from the request counter, errors, notice and pending
 * selection, and pushUiState sends them to the UI after each change.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.miratra.norterex.Icons;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AI Commit Message Compose.
 */
class AiCommitMessageCompose {

    private static final Logger2 log = Log.getLogger("norterex.ai.commitMessageCompose");

    /**
     * Can be used to simulate an artificial delay between applying the token delta to the UI.
     */
    static final int simulatedTokenDelay = SystemProperties.getInt(
        "debug.ai.commitMessageGeneration.simulateTokenDelay", 0, Integer.MAX_VALUE, 0);

    /**
     * Tracks the generated message and generation errors.
     */
    @NotNull
    final MessageSession generation;

    @NotNull
    final CommitTextHolder messageAccessor;

    /**
     * Decides whether AI use is enabled and requests consent; built in the constructor from the
     * command context, action options, callback and owner.
     */
    @NotNull
    private final AiConsentGate appliedState;

    @NotNull
    private final AiLogSinkFactory clientFactory;
    @NotNull
    final DisposalCondition disposeCheck;

    @NotNull
    final Supplier modeSupplier;

    @NotNull
    private final UiStateUpdater uiUpdater;

    /**
     * Number of reasoning phases in progress, raised and lowered by setReasoningActive; any value
     * above zero puts refreshView into reasoning mode and makes performAction cancel instead of
     * start.
     */
    @NotNull
    final IntCounter activeRequests;

    /**
     * Busy indicator shown only while activeRequests is above zero; its image callback writes icon
     * and pushes the UI state.
     */
    @NotNull
    private final DelayedIndicator spinner;

    /**
     * Throttled job whose run calls refreshView; created with delay 300 and without re-running
     * while busy.
     */
    @NotNull
    final ThrottledJob refreshTimer;

    /**
     * Alternates between the invoke and ready images while active; refreshView activates it only
     * when a generated selection is pending.
     */
    @NotNull
    private final AlternatingImage busyIndicator;

    /**
     * Latest reasoning text, read in refreshView as a TextAccess, of which at most the last 128
     * characters are shown.
     */
    @NotNull
    final AtomicReference reasoningText;

    @NotNull
    private final RepositoryClientFactory settings;

    @NotNull
    final Preferences preferences;

    /**
     * Runs compose results one after another on the action options' task executor; performAction
     * cancels it to stop a running generation.
     */
    @NotNull
    private final SerialTaskQueue taskQueue;

    /**
     * Last state given to updateState; starts with all parts null, so canAutoApply and
     * triggerGeneration both return false until updateState runs.
     */
    @NotNull
    private ComposerState state;

    /**
     * One composer per commit profile, replaced on every updateState; empty until settings,
     * repository and host are all present.
     */
    @NotNull
    private List<CommitMessageComposer> candidates;

    /**
     * Id of the currently running generation request.
     */
    @Nullable
    String requestId;

    /**
     * Set through setNotice; refreshView shows it with the failure icon only when there is neither
     * an I/O error nor a config failure.
     */
    @Nullable
    private String notice;

    @NotNull
    private final ShellScope owner;

    private Image icon;

    /**
     * Sent to the UI as its visible flag.
     */
    private boolean busy;
    private boolean canApply;

    @Nullable
    private String statusText;

    public AiCommitMessageCompose(@NotNull CommitTextHolder messageAccessor, @NotNull AiLogSinkFactory clientFactory,
        @NotNull Supplier modeSupplier, @NotNull UiStateUpdater uiUpdater, @NotNull CommandContext commandContext,
        @NotNull RepositoryClientFactory settings, @NotNull ActionOptions actionOptions, @NotNull DisposalCondition disposeCheck,
        Runnable runnable, @NotNull ShellScope owner) {

        generation = new MessageSession(() -> {
            DisplayManager.checkSwtThread();
        });

        state = new ComposerState(null, null, null);
        candidates = List.of();

        this.messageAccessor = messageAccessor;
        this.clientFactory = clientFactory;
        this.modeSupplier = modeSupplier;
        this.uiUpdater = uiUpdater;

        this.appliedState = new AiConsentGate(commandContext, actionOptions, runnable, owner);

        this.settings = settings;
        this.preferences = actionOptions.getPreferences();
        this.disposeCheck = disposeCheck;
        this.taskQueue = new SerialTaskQueue(actionOptions.getTaskExecutor());
        this.owner = owner;

        Image defaultIcon = Icons.getSmallAiInvokeImage();
        icon = defaultIcon;
        statusText = "Invoke AI commit message generation";

        // A null image from either indicator restores the default invoke image; every change
        // pushes the UI state at once.
        Consumer<Image> consumer = image -> {
            if (image != null) {
                icon = image;
            } else {
                icon = defaultIcon;
            }
            pushUiState(); };

        activeRequests = new IntCounter(0);
        spinner = new DelayedIndicator(disposeCheck, 0L, consumer);
        busyIndicator = new AlternatingImage(disposeCheck, Icons.getSmallAiInvokeImage(),
            Icons.getSmallAiReadyImage(), consumer);

        reasoningText = new AtomicReference();

        // First push: default invoke icon and status text, with busy and canApply still false, so
        // the UI is told to stay hidden.
        pushUiState();

        refreshTimer = new ReasoningRefreshTimer(this, 300, false, disposeCheck);

    }

    /**
     * Updates the composer with the given state and the current options.
     * @param newComposer New state.
     * @param host Host used to create the connections, may be null.
     * @param stats Usage statistics passed to the options.
     * @param environment Environment passed to the options.
     * @return The active option, or null if there is none.
     */
    @Nullable
    public CommitMessageComposer updateState(@NotNull ComposerState newComposer, @Nullable ConnectionHost host,
        @NotNull UsageStats stats, @NotNull String environment) {

        DisplayManager.checkSwtThread();

        // Update the state.
        state = newComposer;

        RepoState repository = newComposer.getRepoState();
        if (repository != null) {
            /*
             * Take over the current message as generated one if it equals the message last applied for this
             * repository.
             */
            RepositoryInfo rr = repository.getRepository();
            CommitMessage owner = generation.getText();
            CommitMessage current = messageAccessor.getMessage();
            // Only when nothing is tracked yet: if the editor text, with CRLF turned into LF,
            // equals the message last stored for this repository root, that text is adopted as the
            // generated one. E.g. a stored "Fix x\n" matches an editor holding "Fix x\r\n".
            if (owner == null) {
                // Was a previous message applied?
                String previousMessage = preferences.getString(lastAppliedKey(rr), null);
                if (previousMessage != null) {
                    if (previousMessage.equals(current.text().replace("\r\n", "\n"))) {
                        generation.setText(current);
                    }
                }
            }
        }

        /*
         * Check error conditions.
         */

        CommitFilter repositoryModel = repository != null ? repository.getCommitFilter() : null;

        // Basic configuration checks.
        GitConfigException configError = newComposer.getConfigError();
        // A failure is kept only while the state carries a config error, so refreshView stops
        // showing it once the configuration is valid.
        if (configError != null) {
            generation.setFailure(configError);
        } else {
            generation.clearFailure();
        }

        /*
         * Load the options.
         */

        loadOptions(host, stats, environment);

        // Determine the active option.
        CommitMessageComposer active = findActiveOption();

        boolean enabled = canAutoApply();

        // E.g. no profiles, no config error, AI not yet enabled and empty settings: busy is true,
        // so the button shows and can lead to the consent request.
        busy = candidates.size() >= 1 || configError != null || enabled;

        // && binds tighter than ||, so this is (busy && filter present && commit enabled) ||
        // enabled; when canAutoApply holds the action is enabled even without a commit filter.
        canApply = busy && repositoryModel != null && repositoryModel.isCommitEnabled() || enabled;

        refreshView();

        pushUiState();

        return active;

    }


    /**
     * True only when AI is not yet enabled and settings exist but are empty; it feeds the busy and
     * apply flags and routes performAction to the consent request.
     */
    private boolean canAutoApply() {
        return !appliedState.isAiEnabled() && state.getSettings() != null && state.getSettings().isEmpty();
    }

    /**
     * This action is being invoked, e.g. by pushing the button, or through a shortcut.
     */
    public void performAction() {

        RepoState repository = state.getRepoState();

        // Consent comes first while no composer exists; without a repository the action then does
        // nothing.
        if (candidates.isEmpty() && canAutoApply()) {
            // No option is available yet: ask for the user's consent first.
            if (repository != null) {
                appliedState.requestConsent(repository.getRepository());
            }
            return;
        }

        CommitMessage selected = generation.getSelection();
        CommitMessageComposer composer = (CommitMessageComposer) generation.getOwner();

        // A generated message awaiting a decision takes priority over starting a new one; the
        // handler gets this composer, the message, the dialog and the owning option.
        if (selected != null && composer != null) {

            // A generated message is pending: ask the user how to proceed.
            PendingMessageDialog dlg = new PendingMessageDialog(owner);
            dlg.open(new PendingMessageHandler(this, selected, dlg, composer));
            return;
        }

        // Is generation currently ongoing?
        if (activeRequests.getValue() > 0) {
            // Only the queue and requestId are reset; activeRequests is lowered solely through
            // setReasoningActive.
            taskQueue.cancel();
            requestId = null;
            return;
        }

        // Passing true hands the owner scope to the generation.
        if (!triggerGeneration("action-perform", true)) {

            // If we cannot generate a message, display an error.
            GitConfigException failure = generation.getFailure();
            // Nothing is reported when generation failed to start for other reasons, such as no
            // candidate or no model.
            if (failure != null) {
                reportError("The Git AI configuration is invalid.", failure, owner);
            }
        }

    }

    /**
     * Only pushes the current fields; the notice reaches the status text on the next refreshView.
     */
    public void setNotice(@Nullable String text) {
        this.notice = text;
        pushUiState();
    }

    public void populateMenu(MenuBuilder menuBuilder) {

        // findActiveOption is evaluated per entry, so with no stored choice the first candidate is
        // labelled active.
        for (CommitMessageComposer option : candidates) {

            StringBuilder o = new StringBuilder();
            o.append(option.getName());
            if (findActiveOption() == option) {
                o.append(" (active)");
            }

            menuBuilder.add(new SelectComposerAction(this, UiStrings.ellipsize(o.toString()), option));

        }

    }

    /**
     * Calls with true and false must pair up, since each moves activeRequests by one and the view
     * stays in reasoning mode while it is above zero.
     */
    public void setReasoningActive(boolean inProgress) {

        DisplayManager.checkSwtThread();

        if (inProgress) {
            activeRequests.increment();
        } else {
            activeRequests.decrement();
        }
        refreshView();
    }




    /**
     * Returns false without side effects when there is no candidate or the state has no model.
     */
    public boolean triggerGeneration(@NotNull String source, boolean failIfUnconfigured) {
        CommitMessageComposer active = findActiveOption();
        if (active != null && state.getModel() != null) {
            startGeneration(active, source, failIfUnconfigured);
            return true;
        }
        return false;
    }

    /**
     * Starts the generation of the commit message with the given option.
     *
     * @param option Option to generate the message with.
     * @param source What triggered the generation.
     * @param action Whether the owner is passed on to the generation.
     */
    private void startGeneration(@NotNull CommitMessageComposer option, @NotNull String source,
        boolean action) {

        DisplayManager.checkSwtThread();

        // update setting in store.
        preferences.putString("ai.commitMessageGeneration.active", option.getName());

        log.info("Invoke commit message generation '" + option.getName() + "', triggered by '" + source + "'");

        // Each start gets a new random id written as 8 hex digits and kept in requestId, which
        // performAction resets to null on cancel.
        requestId = StringUtils.toHex(new Random().nextInt(), 8);

        // requireNotNull relies on triggerGeneration having checked the model; the current editor
        // text goes along with the request id.
        option.generate(Assertions.requireNotNull(state.getModel()),
            messageAccessor.getMessage().text(), requestId, action ? owner : null);

    }

    /**
     * Writes the message, then reads it back so the session records what the editor actually
     * holds, which may differ from the input.
     */
    void applyMessage(CommitMessage message, boolean ignoreChanges) {

        // apply commit message.
        messageAccessor.setMessage(message, ignoreChanges);

        // Replace with the message that was actually applied.
        CommitMessage effectiveMessage = messageAccessor.getMessage();
        generation.commit(effectiveMessage);
    }

    /**
     * Starts from a new empty list, so a missing settings, repository or host leaves no
     * candidates. For each commit profile it connects that profile's LLM using a log sink from
     * clientFactory plus the host, and wires a callback that queues a ComposeResultTask carrying
     * this repository's last-applied key.
     */
    private void loadOptions(@Nullable ConnectionHost gitModel, @NotNull UsageStats stats, @NotNull String environment) {

        candidates = new ArrayList<>();

        AiConfig settings = state.getSettings();
        RepoState model = state.getRepoState();

        if (settings == null || model == null || gitModel == null) {
            return;
        }

        RepositoryInfo rr = model.getRepository();

        String key = lastAppliedKey(rr);
        for (CommitMessagePrompt entry : settings.getCommitProfiles()) {
            AiHttpConnection client = entry.getLlm().connect(
                clientFactory.supply(entry, "commit-message-compose"), gitModel);
            candidates.add(new CommitMessageComposer(client, entry, this.settings,
                (option, composed, ex, owner) -> taskQueue.submit(
                    new ComposeResultTask(this, option, entry, ex, composed, key, owner)),
                stats, environment));
        }

    }

    void reportError(@NotNull String message, @NotNull Exception ex, @NotNull ShellScope owner) {

        MessageDialogs.showWarningLater("sgAiCommitMessageComposeError", "AI Commit Message Compose",
            message, ex.getMessage(), false, owner);

    }

    /**
     * Looks up the stored option name, empty when none; without a match it falls back to the first
     * candidate, or null for an empty list. E.g. stored "B" with candidates [A, B] gives B, stored
     * "C" gives A.
     */
    @Nullable
    private CommitMessageComposer findActiveOption() {

        String activeId = preferences.getString("ai.commitMessageGeneration.active", "");

        return candidates.stream()
            .filter(p -> p.getName().equals(activeId))
            .findFirst()
            .orElse(candidates.size() > 0 ? candidates.getFirst() : null);

    }

    /**
     * Update the view based on the current generator state.
     */
    final void refreshView() {

        DisplayManager.checkSwtThread();

        // While a request is running, show its reasoning progress.
        if (activeRequests.getValue() > 0) {

            spinner.setShowing(true);

            // Toggle icon
            busyIndicator.setActive(false);

            TextAccess reasoning = (TextAccess) reasoningText.get();
            if (reasoning != null) {
                int reasoningLength = reasoning.length();
                String hint;
                if (reasoningLength > 128) {
                    // E.g. 300 characters of reasoning show as "..." followed by characters 172 to
                    // 299.
                    hint = "..." + reasoning.substring(reasoningLength - 128, reasoningLength);
                } else {
                    hint = reasoning.substring(0, reasoningLength);
                }
                statusText = "Reasoning: " + hint;
            } else {
                statusText = null;
            }
            pushUiState();        // Update with reasoning text
            return;
        }

        spinner.setShowing(false);

        // An I/O error wins over a config failure, which wins over a notice; each shows the
        // failure icon, stops the indicator and returns early.
        IOException error = generation.getError();
        if (error != null) {
            icon = Icons.getSmallAiFailureImage();
            String message = error.getMessage();
            statusText = message != null ? message : "<no error message>";
            busyIndicator.setActive(false);
            pushUiState();
            return;
        }

        GitConfigException failure = generation.getFailure();
        if (failure != null) {
            icon = Icons.getSmallAiFailureImage();
            String message = failure.getMessage();
            statusText = message != null ? message : "<no error message>";
            busyIndicator.setActive(false);
            pushUiState();
            return;
        }

        if (notice != null) {
            icon = Icons.getSmallAiFailureImage();
            statusText = notice;
            busyIndicator.setActive(false);
            pushUiState();
            return;
        }

        statusText = null;

        // A pending generated message makes the indicator alternate images; otherwise the plain
        // invoke image is restored.
        if (generation.getSelection() != null) {
            // Toggle icon
            busyIndicator.setActive(true);
        } else {
            // Toggle icon
            busyIndicator.setActive(false);
            icon = Icons.getSmallAiInvokeImage();
        }

        pushUiState();

    }

    /**
     * Sends the shared fields unchanged; busy is passed as the UI's visible flag.
     */
    final void pushUiState() {

        uiUpdater.updateUiState(icon, statusText, busy, canApply);

    }

    /**
     * Per-repository preference key from the root path, shared by updateState and the result tasks
     * built in loadOptions.
     */
    @NotNull
    private static String lastAppliedKey(@NotNull RepositoryInfo rr) {
        return "ai.commitMessageGeneration.lastApplied." + rr.getRootPath();
    }

}
