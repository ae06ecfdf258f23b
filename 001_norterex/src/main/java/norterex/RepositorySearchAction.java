package norterex;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Starts a repository scan over the tree roots and, when it reports a set of repositories, selects
 * them in the frame's repository list.
 */
public final class RepositorySearchAction extends Action {

    private final RepositoriesFrame selectionModel;
    private final RepositoryLocator dataSource;
    private final ReviewStorage store;
    private final WindowPlacementProvider context;
    private final Executor executor;

    public RepositorySearchAction(RepositoriesFrame selectionModel, RepositoryLocator dataSource, ReviewStorage store, WindowPlacementProvider context, Executor executor) {
        this.selectionModel = selectionModel;
        this.dataSource = dataSource;
        this.store = store;
        this.context = context;
        this.executor = executor;
    }

    @Override
    protected void execute() {
        RepositoryScanner.start(this.dataSource, this.store, this.executor, this.context, this.selectionModel.getShellScope(), (Consumer<Set>) set -> selectionModel.selectRepositories(set));
    }

}
