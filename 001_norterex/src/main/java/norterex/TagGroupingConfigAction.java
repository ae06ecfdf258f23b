/*
 * Opens the tag grouping configuration by registering a background task for the frame's model.
 * When no blame file is loaded yet, it shows a deferred warning dialog and registers no task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TagGroupingConfigAction extends Action
{
    private final BlameFrame frame;
    @NotNull
    private final ApplicationContext context;
    @NotNull
    private final EdtExecutor executor;

    public TagGroupingConfigAction(@NotNull BlameFrame frame, @NotNull ApplicationContext context, @NotNull EdtExecutor executor)
    {
        this.frame = frame;
        this.context = context;
        this.executor = executor;
    }

    @Override
    protected void execute()
    {
        // A null blame file means that no file is open or that blame has not finished, and both
        // cases are refused.
        if (frame.getModel().getBlameFile() == null) {
            MessageDialogs.showWarningLater(
                    "dgTagGroupingConfigNoFile",
                    TagGroupingNames.getConfigureLabel(),
                    "No file open or Blame has not yet been completed.",
                    TagGroupingNames.getFeatureName() + " can only be configured once a file has been opened and the Blame has been generated.",
                    false, frame.getHost());
            return;
        }
        TaskDispatcher.register(new BackgroundTaskRunner(frame.getModel(), context, context.getExecutor(), executor));
    }
}
