package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the Annotate window for the single selected file, showing for each line the commit that
 * changed it last.
 */
public final class AnnotateAction extends AbstractRepositoryItem {
    /**
     * Handed to every annotate task started from this action.
     */
    private final BlameHost annotateSettings;

    public AnnotateAction(@NotNull BranchNode3 node, @NotNull BlameHost annotateSettings, @NotNull ActionContext2 context, @NotNull ActionOptions options) {
        // The base class keeps the context that perform later uses to submit the task.
        super(node, context, options);
        this.annotateSettings = annotateSettings;
        // Called last so the settings are set before the first state is computed.
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent model) {
        // Enabled only for a single blameable entry, which perform relies on.
        return BlameOpener.isBlameableNode(((BranchNode3) model).getEntries());
    }

    @Override
    protected void perform(@NotNull Object model) {
        // isEnabled ensures a single blameable entry, so requireNotNull does not fail on an enabled
        // call.
        final TaskContext file = Assertions.requireNotNull(((BranchNode3) model).getEntries().getFirstAnnotation());
        // Without a line number and a commit, the file is annotated at HEAD from its first line.
        context.getCommandContext().submit(new BisectActionTask(file, null, null, this.annotateSettings, context.getEdtExecutor()));
    }
}
