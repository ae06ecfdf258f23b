package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the provider status for one repository root on the model's serial loader. While it runs
 * the model counts as loading, and the operation's progress text is shown as pending status.
 */
final class LoadTask implements StoppableTask {
    private final ProviderStatusModel model;
    private final SourceSelection anchor;
    private final boolean interactive;
    private final ItemProvider info;

    LoadTask(@NotNull ProviderStatusModel model, @NotNull SourceSelection anchor, boolean interactive, @NotNull ItemProvider info) {
        this.model = model;
        this.anchor = anchor;
        this.interactive = interactive;
        this.info = info;
    }

    @Override
    public String getName() {
        return "Refresh " + info.getSnapshot().getLabel();
    }

    @Override
    public void run2(@NotNull Flag flag) throws CancelledException4 {
        model.updateLoadingCount(true);
        try {
            ProviderOperation operation = model.createOperation(anchor, interactive, null, info, model.application);
            if (operation != null) {
                operation.execute(model::setPendingStatusText, flag);
            }
        }
        finally {
            model.setPendingStatusText(null);
            model.updateLoadingCount(false);
        }
    }
}
