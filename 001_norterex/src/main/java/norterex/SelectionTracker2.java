/*
 * Action that is accepted only for a selection whose repository is non-null and handled by the
 * RepositoryFileChangeListener, and that forwards that repository to it when executed. Each
 * change-set notification re-evaluates the action's state synchronously on the display thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectionTracker2
extends BaseFileAction {
    private final RepositoryFileChangeListener selectionModel;

    public SelectionTracker2(@NotNull LogWindowSelection selectable, RepositoryFileChangeListener model) {
        super(selectable);
        this.selectionModel = model;
        model.onChangeSet(changeSet -> DisplayManager.syncExec(() -> this.refreshState()));
        this.refreshState();
        this.refreshState();
    }

    protected boolean accepts(@NotNull LogWindowSelection selectable) {
        RepositoryInfo repository = selectable.getRepositoryOrNull();
        return repository != null && this.selectionModel.isFileHandled(repository);
    }

    protected void applySelection(@NotNull LogWindowSelection selectable) {
        this.selectionModel.onFileChanged(selectable.getRepository());
    }

    @Override
    protected boolean doAccept(@NotNull CommandAwareComponent item) {
        return this.accepts((LogWindowSelection) item);
    }

    @Override
    protected void execute(@NotNull Object item) {
        this.applySelection((LogWindowSelection) item);
    }
}
