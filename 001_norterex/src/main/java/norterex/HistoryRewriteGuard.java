/*
 * Decides whether a history rewrite may run when some of the affected commits are already pushed.
 * Both public entry points reduce their input to a sync status and a push state per item and hand
 * it to checkAndRun. checkAndRun either runs the callback at once, refuses with a warning, or asks
 * for confirmation first. confirmIfPushed works on history entries of one repository.
 * createSquashTask computes commit states up front from a commit graph and defers the check to the
 * task it returns.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryRewriteGuard {
    /**
     * All entries must belong to one repository, which findCommonRepo checks by identity; an empty
     * collection yields null there, and that null goes to requireNotNull.
     */
    public static void confirmIfPushed(@NotNull Collection<HistoryEntry> entries, String name, @NotNull ShellScope scope, @NotNull IgnoreFactory ignoreFactory, @NotNull ChangeFilter2 filter, @NotNull Runnable callback) {
        checkAndRun(entries, Assertions.requireNotNull(findCommonRepo(entries)), (entry) -> {
            return entry.getSyncStatus();
        }, (entry) -> {
            return entry.getDetails();
        }, ignoreFactory, filter, name, scope, callback);
    }

    public static EdtTask createSquashTask(@NotNull RepositoryInfo repo, @NotNull CommitNet net, @NotNull NamedRef2 remoteRef, @NotNull IgnoreFactory ignoreFactory, @NotNull ChangeFilter2 filter, @NotNull String title, @NotNull Runnable callback) throws GitException {
        // HEAD goes in as the left commit and the resolved remoteRef as the right; a null HEAD
        // aborts the computation with GitException.
        List<NullablePair<PushState, CommitSyncStatus>> list = (List)(Assertions.requireNotNull(net)).execute((view) -> {
            Sha1Digest rightCommit = view.getRefStore().getHeadValue();
            if (rightCommit == null) {
                throw new GitException("Invalid HEAD");
            } else {
                CommitComparator comparator = view.getStatus();
                comparator.addLeftCommit(Assertions.requireNotNull(rightCommit));
                Sha1Digest leftCommit = view.getRefStore().resolveValue(remoteRef);
                comparator.addRightCommit(leftCommit);
                List<Sha1Digest> diffDigest = new ArrayList<>();
                comparator.collectComparison(diffDigest, null, null, false);
                SyncStatusTable syncTable = SyncStatusTable.fromSnapshot(view);
                List<NullablePair<PushState, CommitSyncStatus>> commitState = new ArrayList<>();

                // Each pair holds the commit's push state first and its sync status second, so the
                // task's lambdas read second as the sync status and first as the push state.
                for (Sha1Digest digest : diffDigest) {
                    PushState state = view.getPushState(view.findCommit(digest, true));
                    CommitSyncStatus syncStatus3 = syncTable.getStatus(digest);
                    commitState.add(new NullablePair(state, syncStatus3));
                }

                return commitState;
            }
        });
        // The returned task only needs a scope and reuses the list computed above, so the commit
        // states reflect the graph at creation time, not at the time the task runs.
        return (scope) -> {
            checkAndRun(list, repo, (pair) -> {
                return pair.second;
            }, (pair) -> {
                return pair.first;
            }, ignoreFactory, filter, title, scope, callback);
        };
    }

    /**
     * There are three outcomes. If nothing is pushed, the callback runs directly. If modification
     * is disallowed, a warning appears and the callback never runs. Otherwise the callback runs
     * directly or after the user confirms.
     */
    private static <T> void checkAndRun(Collection<T> entries, RepositoryInfo repo, Function<T, CommitSyncStatus> getSyncStatus, Function<T, PushState> getPushState, @NotNull IgnoreFactory ignoreFactory, @NotNull ChangeFilter2 filter, String title, @NotNull ShellScope scope, @NotNull Runnable callback) {
        boolean alreadyPushed = false;

        // without a sync status, fall back to the commit's own push state
        for (T entry : entries) {
            CommitSyncStatus syncStatus = getSyncStatus.apply(entry);
            // && binds before ||, so an entry counts as pushed when its status exists and is not
            // AHEAD, or when it has no status and its push state is pushed. Example: statuses
            // AHEAD, AHEAD, then null with pushed make the flag true, and |= keeps it true once
            // set.
            alreadyPushed |= syncStatus != null && syncStatus.getState() != SyncState.AHEAD || syncStatus == null && getPushState.apply(entry) == PushState.pushed;
        }

        if (!alreadyPushed) {
            callback.run();
        } else {
            Config config = repo.getCredentials();
            // The lookup is built from the filter's match of the current head against the
            // credentials and the repository config; its two flags choose the branch below.
            CommitLookupResult lookupResult = ignoreFactory.create(filter.matchesRef(repo.getHead(), config, repo.getConfig()));
            if (!lookupResult.isModifyAllowed()) {
                MessageDialog2 warnModifyDisallowedDlg = MessageDialog2.warn("sgHistoryPushedCommitsModifyDisallowed", title, PushStrings.getAlreadyPushedMessage(), PushStrings.getModifyPushedHelpMessage(), false, scope);
                // With the no-op handler the callback never runs, so the rewrite is dropped.
                warnModifyDisallowedDlg.show(OptionHandler.NO_OP);
            } else if (!lookupResult.isPushed()) {
                callback.run();
            } else {
                ModifyPushedConfirmDialog okModifyDlg = new ModifyPushedConfirmDialog("sgHistoryPushedCommitsModifyPushedCommits", title, "Do you want to modify commits which are already pushed?", "Commits which are already pushed are known to other users and may have been used by them to build theirs commits upon. When modifying such commits, these users may run into unexpected conflicts later.", "Modify Pushed Commits", true, scope);
                // ModifyPushedListener runs the callback only when its resetCache hook fires.
                okModifyDlg.show(new ModifyPushedListener(callback));
            }
        }
    }

    @Nullable
    private static RepositoryInfo findCommonRepo(Collection<HistoryEntry> entries) {
        RepositoryInfo repository = null;

        for (HistoryEntry entry : entries) {
            if (repository == null) {
                repository = entry.getRepository();
                continue;
            }
            Assertions.assertTrue(repository == entry.getRepository());
        }

        return repository;
    }
}
