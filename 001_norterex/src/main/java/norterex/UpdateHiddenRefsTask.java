/*
 * Repository operation that adds or removes one ref's name in the repository's favorite-branch set
 * and then reports a change to the listener. ToggleMyHistoryAction builds it with hide taken from
 * the ref's current state.
 */
package norterex;

import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UpdateHiddenRefsTask extends SingleRepositoryOperation {
    final PullRequestReviewBase ref;
    final boolean hide;

    UpdateHiddenRefsTask(ToggleMyHistoryAction action, RepoPaths repositoryPaths, PullRequestReviewBase ref, boolean hide) {
        super(repositoryPaths);
        this.ref = ref;
        this.hide = hide;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext changeSide, @NotNull RepositoryClient client, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag canceler) throws SourceException, GitStateException {
        GitRepository repository = client.openRepository().getHandle();
        // The callback edits the set it receives and returns it; adding a name that is already
        // present or removing one that is absent leaves the set unchanged.
        RefSnapshot.updateFavoriteBranches(repository, (Function<Set, Set>) branches ->
        {
            String name = ref.getRef().getName();
            if (hide) {
                branches.remove(name);
            } else {
                branches.add(name);
            }

            return branches;
        });
        changeListener.notifyChanged(changeSide, ChangeType.EMPTY, true);
        return null;
    }
}
