/*
 * Wraps the applying of one stash as an operation. execute runs recordOutcome first, but only when
 * StashApplyAction.option is false. It then returns an EdtTask that calls StashActions.applyStash
 * with the stored stash id, repository, preferences and refresher.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ApplyStashOperation extends AbstractOperation {
    final Sha1Digest stashRef;
    final RepositoryInfo repo;
    final Preferences context;
    final RepositoryRefresher executor;

    ApplyStashOperation(RepoPaths data,
                        Sha1Digest stashRef,
                        RepositoryInfo repo,
                        Preferences context,
                        RepositoryRefresher executor) {
        super(data);

        this.stashRef = stashRef;
        this.repo = repo;
        this.context = context;
        this.executor = executor;
    }

    @Override
    public EdtTask execute(@NotNull RepositoryClient env, @NotNull ProgressSink monitor1, @NotNull Flag monitor2, @NotNull ShellScope onConflict) throws GitException {
        // This pre-step runs inside execute, before any task exists. If it throws, the
        // GitException leaves execute and no apply task is returned.
        if (!StashApplyAction.option.getValueSynchronized()) {
            recordOutcome("applying a stash", env);
        }

        return handler -> StashActions.applyStash(stashRef, repo, false, context, executor, handler);
    }
}
