package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Enabled only for exactly one selected item or node in total; execute still skips a null single
 * selection.
 */
public final class SingleItemSinkTask extends FilterBase<SelectionModel3> {

    private final RepositoryListActions sink;

    public SingleItemSinkTask(SelectionModel3 model, RepositoryListActions sink) {
        super(model);
        this.sink = sink;

        init();
    }

    @Override
    protected boolean accepts(@NotNull SelectionModel3 model) {
        return model.getItemCount() + model.getNodeCount() == 1;
    }

    @Override
    protected void execute(@NotNull SelectionModel3 model) {
        NamedNode item = model.getSingleSelection();
        if (item != null) {
            sink.promptRename(item);
        }
    }
    
}
