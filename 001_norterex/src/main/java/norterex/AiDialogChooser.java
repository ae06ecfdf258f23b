/*
 * Builds the AI commit-message panel for a dialog commit. createControl makes a panel with a
 * generate button and a menu button, then creates an AiCommitMessageCompose whose UI callback
 * configures both buttons and the panel's visibility. refresh pulls a CommitFilter from the state
 * supplier, wraps it into repository and composer state, builds an API key host and passes
 * everything to updateState. createControl must run once before refresh or setCommitListener,
 * since both use what it creates.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog-based commit chooser for AI commit support.
 */
class AiDialogChooser implements MessageHeaderPanel {

    private AiCommitMessageCompose composer;
    private Button generateButton;
    private Composite panel;

    final Supplier stateSupplier;
    final AiDialogFactory factory;
    final RepositoryInfo repository;
    final ShellScope owner;

    AiDialogChooser(AiDialogFactory factory, RepositoryInfo repository, ShellScope owner,
        Supplier stateSupplier) {

        this.factory = factory;
        this.repository = repository;
        this.owner = owner;
        this.stateSupplier = stateSupplier;

    }

    @Nullable
    @Override
    public Control createControl(@NotNull CommitMessageModel model, @NotNull Composite parent) {

        // Each chooser builds its panel once; a second call fails this assertion.
        Assertions.assertTrue(composer == null && panel == null && generateButton == null);

        // Without credentials no panel or composer is created, so refresh would then fail its
        // requireNotNull check.
        if (repository.getCredentials() == null) {
            return null;
        }

        /*
         * Generate message button.
         */

        // Receives the composer once it has been created.
        ObjectHolder delegate = new ObjectHolder();

        // Receives the button which is only created later.
        ObjectHolder toolbarHost = new ObjectHolder();

        AiToolbarAction generateMessagesAction = new AiToolbarAction(this::refresh);
        // The configuration action gets the two holders, which are filled only after the composer
        // and the menu button exist.
        AiConfigurationAction actionDelegate = new AiConfigurationAction(delegate, toolbarHost);

        panel = WidgetFactory.createPanel(parent);

        CommitTextHolder messageAccessor = new CommitMessageBridge(this, model);
        AiLogSinkFactory clientFactory = factory.modelService;
        Supplier modeSupplier = () -> MergeScope.NONE;
        // Receives icon, status text, busy flag and apply flag; the busy flag drives the whole
        // panel's visibility, the apply flag enables both actions.
        UiStateUpdater uiUpdater = (icon, message, visible, canApply) -> {

            // Update icon in toolbar-style button.
            generateMessagesAction.configure(icon, message, canApply);
            actionDelegate.setEnabled(canApply);

            panel.setVisible(visible);

        };
        CommandContext commandContext = factory.accountStore;
        RepositoryClientFactory settings = factory.config;
        ActionOptions actionOptions = factory.settingsStore;
        // Lets the composer's timed helpers detect that the message editor's control has been
        // disposed.
        DisposalCondition disposeCheck = () -> model.getControl().isDisposed();

        // The composer's constructor already pushes UI state through uiUpdater, which uses panel,
        // so panel must be created before this call.
        composer = new AiCommitMessageCompose(messageAccessor, clientFactory, modeSupplier, uiUpdater,
            commandContext, settings, actionOptions, disposeCheck,
            () -> MessageDialogs.showInfoLater("sgAiCommitMessageDialogChooserSetup", "AI Commit Message Compose",
                "GitHub models are now configured.", "Invoke Commit again to generate your first commit message.",
                false, owner),
            owner
        );

        delegate.swapValue(composer);
        // Gives the toolbar action direct access to the composer.
        generateMessagesAction.panel = composer;

        // Derive the initial state.
        refresh();

        // Create toolbar, and wire up the delegate.
        generateButton = ButtonFactory.createToolButton(generateMessagesAction, panel);
        Button actionDelegateButton = ButtonFactory.createMenuButton(actionDelegate, panel);
        // Only now can the configuration action reach its menu button through the holder.
        toolbarHost.swapValue(actionDelegateButton);

        // Configure layout.
        LayoutBuilder2 pt = LayoutBuilder2.filled(panel);
        pt.add(generateButton);
        pt.add(actionDelegateButton);

        return panel;

    }

    @Override
    public void setCommitListener(@NotNull MnemonicAssigner mnemonics) {

        mnemonics.addButton(generateButton);

    }

    @Override
    public void refresh() {

        Assertions.requireNotNull(composer);

        // Verify context.
        CommitFilter repositoryModel = (CommitFilter) stateSupplier.get();
        // Without commit state the composer keeps its previous state.
        if (repositoryModel == null) {
            return;
        }

        RepoState state = new RepoState(repository, repositoryModel, null);

        // Load state.
        ComposerState composerState = ComposerState.of(state);
        // Load host.
        AiApiKeyProvider composerHost = AiApiKeyProvider.create(state.getRepository(), factory.settingsStore, owner);

        // Usage stats and repository id come from the factory; the returned active option is not
        // used here.
        composer.updateState(composerState, composerHost, factory.settingsStore.getUsageStats(),
            factory.repositoryId);

    }

}
