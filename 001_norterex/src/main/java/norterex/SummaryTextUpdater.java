package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the absolute path of the first selected repository to the sink; init() runs last so
 * enablement reflects the model once the sink is set.
 */
public final class SummaryTextUpdater extends FilterBase<RepoListSelectionModel> {

    private final ActionOptions sink;

    public SummaryTextUpdater(@NotNull RepoListSelectionModel model, @NotNull ActionOptions sink) {
        super(model);
        this.sink = sink;
        init();
    }

    @Override
    protected boolean accepts(@NotNull RepoListSelectionModel model) {
        return model.getFirstItem() != null;
    }

    @Override
    protected void execute(@NotNull RepoListSelectionModel model) {
        RepositoryListEntry repo = model.getFirstItem();
        if (repo == null) return;

        sink.copyToClipboard(repo.getAbsolutePath().toString());
    }

}
