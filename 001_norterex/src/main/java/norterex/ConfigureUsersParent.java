package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets up a new review database in the repository and then lets the user configure its users; the
 * configured users are stored by {@link ConfigureUsersAction} through the action context's
 * executor.
 */
class ConfigureUsersParent extends SingleRepositoryOperation {
    final RepositoryInfo repository;
    final ReviewNotesService state;
    final ActionContext2 actionContext;

    ConfigureUsersParent(RepositoryInfo repository, ReviewNotesService state, ActionContext2 actionContext) {
        super(repository);
        this.repository = repository;
        this.state = state;
        this.actionContext = actionContext;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient repoClient,
                                      @NotNull CommandOutputSink repoOutput, @NotNull RepositoryChangeListener context,
                                      @NotNull ProgressSink progressHandler, @NotNull Flag isCancelled) throws GitException {
        // A new database starts with sync turned on, like one enabled for an existing repository.
        this.state.setSyncEnabled(true);
        final ReviewUserList users = ReviewUserList.fromReview(new ClientSession(repoClient));
        return scope -> {
            final ReviewUsersEditDialog dialog = new ReviewUsersEditDialog("Configure Users", "Configure review database users", scope);
            dialog.setUsers(users);
            dialog.show(new ConfigureUsersAction(this, dialog));
        };
    }
}
