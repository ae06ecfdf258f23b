package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseStartAction extends RebaseActionBase<BranchNode3> {

    /**
     * Passed on to RebaseDialog by RebaseStartTask, together with clientFactory and settings.
     */
    final LogRootSettingsProvider repository;
    final CacheProvider clientFactory;
    final ViewContext settings;
    final UiState config;

    public RebaseStartAction(LogRootSettingsProvider repository, @NotNull CacheProvider clientFactory, @NotNull ViewContext settings, @NotNull UiState config, ActionContext2 context, @NotNull ActionOptions options) {
        super(context, options);
        this.repository = repository;
        this.clientFactory = clientFactory;
        this.settings = settings;
        this.config = config;
    }

    /**
     * Accepts every branch node.
     */
    protected boolean matchesRebase(@NotNull BranchNode3 branchNode) {
        return true;
    }

    protected void performRebase(@NotNull RepositoryInfo target, @NotNull BranchNode3 base) {
        CommandContext commandContext = context.getCommandContext();
        commandContext.setTemplate(new RebaseStartTask(this, target, commandContext));
    }
}
