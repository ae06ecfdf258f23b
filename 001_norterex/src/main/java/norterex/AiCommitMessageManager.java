/*
 * Coordinates AI commit message generation for the selected repository state. The constructor
 * builds an AiCommitMessageMenu and a CommitMessageReworder, and the reworder reports messages,
 * graph refreshes and busy state back through callbacks run on the display thread. setSelection
 * must run on the SWT thread and gives both parts a fresh key provider and configuration, while
 * installUi registers their actions and shortcuts. When the selected repository changes, the
 * active AI configuration is recorded in usage statistics.
 */
package norterex;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AiCommitMessageManager {
    /**
     * Event identifiers shared by both registerOptions overloads and installUi; composeKey maps to
     * the menu and popupKey to its panel.
     */
    private static final ActionEvent composeKey = ActionEvent.of("ai.commitMessageCompose");
    private static final ActionEvent popupKey = ActionEvent.of("ai.commitMessagePopup");

    @NotNull
    private final AiCommitMessageMenu generator;

    @NotNull
    final CommitMessageReworder popupController;

    @NotNull
    private final RepositoryClientFactory repositoryContext;

    @NotNull
    private final ActionOptions repoContext;

    @NotNull
    private final CommandContext commitService;

    @NotNull
    private final ShellScope settings;

    @Nullable
    private RepoState currentSelection;

    public static void registerOptions(@NotNull NameMapping eventNameRegistry) {
        eventNameRegistry.add(composeKey, "AI Commit Message Compose");
        eventNameRegistry.add(popupKey, "AI Commit Message Popup");
    }

    public static void registerOptions(@NotNull ShortcutRegistry keyConstantRegistry) {
        keyConstantRegistry.register(composeKey, "AI Commit Message Compose");
        keyConstantRegistry.register(popupKey, "AI Commit Message Popup");
    }

    public AiCommitMessageManager(
            @NotNull TextHolder updater,
            @NotNull GraphRefreshListener refresher,
            @NotNull RepositoryClientFactory repositoryContext,
            @NotNull ActionOptions repoContext,
            @NotNull CommandContext commitService,
            @NotNull DisposalCondition disposable,
            @NotNull ShellScope scope
    ) {
        this.repositoryContext = repositoryContext;
        this.repoContext = repoContext;
        this.commitService = commitService;
        this.settings = scope;
        Preferences prefs = repoContext.getPreferences();
        Executor executor = repoContext.getExecutor();
        this.generator = new AiCommitMessageMenu(
                new ForwardingTextHolder(this, updater),
                new SelectionConsumer(this),
                (sink, perspective) -> this.createLogSink(sink, perspective),
                commitService,
                repositoryContext,
                repoContext,
                disposable,
                scope
        );
        // Each callback goes through DisplayManager.syncExec with the disposal condition, so
        // updates coming from the reworder, which is given the background executor, run on the
        // display thread.
        this.popupController = new CommitMessageReworder(
                (sink, perspective) -> this.createLogSink(sink, perspective),
                message -> DisplayManager.syncExec(() -> this.generator.setMessage((String) message), disposable),
                repository -> DisplayManager.syncExec(() -> refresher.refreshGraph((RepositoryInfo) repository), disposable),
                prefs,
                repositoryContext,
                executor,
                loading -> DisplayManager.syncExec(() -> this.generator.setBusy(loading), disposable),
                disposable,
                scope
        );
    }

    /**
     * The old repository is read before the field is overwritten. A new state in the same
     * repository, as compared by Equality.areEqual, records nothing, while switching repositories,
     * or to or from a repository, records the configuration.
     */
    public void setSelection(@Nullable RepoState state) {
        DisplayManager.checkSwtThread();
        RepositoryInfo oldRepo = this.currentSelection != null ? this.currentSelection.getRepository() : null;
        this.currentSelection = state;
        ComposerState context = ComposerState.of(state);
        // A null state yields no key provider, and the same provider instance goes to both the
        // menu and the reworder.
        AiApiKeyProvider keyStore = state != null ? AiApiKeyProvider.create(state.getRepository(), this.repoContext, this.settings) : null;
        CommitMessagePrompt config = this.generator.generate(context, keyStore, this.repoContext.getUsageStats(), "ai.commitMessageGeneration.");
        this.popupController.initiate(state, config, keyStore);
        RepositoryInfo newRepo = state != null ? state.getRepository() : null;
        if (!Equality.areEqual(oldRepo, newRepo)) {
            this.saveConfig(context.getSettings());
        }
    }

    /**
     * The generator is registered under composeKey and the panel it creates under popupKey, and
     * both get shortcut handling on the given shell.
     */
    public void installUi(@NotNull ActionRegistryImpl actionRegistry, @NotNull ActionDecorator actionDecorator, @NotNull Shell shell) {
        Action popupPanel = this.generator.createPanel();
        actionRegistry.register(composeKey, this.generator, actionDecorator);
        actionRegistry.register(popupKey, popupPanel, actionDecorator);
        ShortcutDispatcher.addShortcutHandler(this.generator, shell);
        ShortcutDispatcher.addShortcutHandler(popupPanel, shell);
    }

    public void stop() {
        this.generator.applyTriggers();
    }

    public void runAfterGeneration(@NotNull Runnable task) {
        this.generator.runInProgress(task);
    }

    public Action getActionPanel() {
        return this.generator;
    }

    /**
     * Every call creates a new factory that shares this manager's log sink creation and the
     * ai.commitMessageGeneration. prefix.
     */
    @NotNull
    public CommitPanelFactory getComposeHandler() {
        return new AiDialogFactory(
                this::createLogSink,
                this.repoContext,
                this.commitService,
                this.repositoryContext,
                "ai.commitMessageGeneration."
        );
    }

    /**
     * Logs go to the application's paths only when the configuration enables logging; otherwise
     * AiLogSink receives null and discards output. A name n with LLM type name t gives the file
     * name part n-t.
     */
    private AiLogSink createLogSink(@NotNull CommitMessagePrompt config, @NotNull String name) {
        AppPaths directory = config.isLogEnabled() ? this.repoContext.getAppPaths() : null;
        String fileName = name + "-" + config.getLlm().getLlmType().getTypeName();
        return new AiLogSink(directory, fileName);
    }

    private void saveConfig(@Nullable AiConfig config) {
        if (config == null) {
            return;
        }

        // Collecting into a set drops equal LLM configurations, so several commit profiles that
        // share one connection record its type once.
        Set<LlmConfig> connections = config.getCommitProfiles()
                .stream()
                .map(CommitMessagePrompt::getLlm)
                .collect(Collectors.toSet());

        for (LlmConfig connection : connections) {
            this.saveOption("config." + connection.getLlmType().getTypeName());
        }

        if (config.isDebug()) {
            this.saveOption("config.commitMessageAutoTransferOptions");
        }

        // Both parts then record their own keys under the config. prefix they are given.
        this.generator.saveTriggers(this.repoContext.getUsageStats(), "config.");
        this.popupController.appendFeatureKey(this.repoContext.getUsageStats(), "config.");
    }

    private void saveOption(@NotNull String key) {
        // Records the feature key with the common prefix added.
        this.repoContext.getUsageStats().recordInvocation("ai.commitMessageGeneration." + key);
    }
}
