/*
 * Prepares and launches one log graph refresh. It reads the current graph source and the
 * presenter's color mode, builds GraphOptions from them, and calls refreshPrepare. It then hands
 * the performer a body that calls RepositoryLog.refreshRun with a FilteredRefreshState. Whatever
 * the performer returns is returned unchanged.
 */
package norterex;

import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a refresh of the log graph through a {@link RefreshPerformer}.
 */
public class RefreshRunner {
    /**
     * Twelve of the fourteen parameters are required; update and rebase may be null and are passed
     * through as they are. A null required argument throws IllegalArgumentException before any
     * repository call.
     */
    public static Object refresh(
            @NotNull RepositoryLog repository,
            @NotNull RootSetManager rootSets,
            @NotNull Set<Sha1Digest> limitKinds,
            @NotNull Function<GraphSource, RenameFollowMode> rename,
            @NotNull GraphUpdateMode updateMode,
            @Nullable LogUpdateExtra update,
            @NotNull RewriteStrategy rewrite,
            @NotNull RepositoryClientFactory factory,
            @NotNull LogProcessor processor,
            @Nullable RebaseStrategy rebase,
            @NotNull RefreshPerformer work,
            @NotNull LogGraphPresenter refStore,
            @NotNull ProgressSink context,
            @NotNull Flag monitor
    ) throws GitException {
        if (repository == null) {
            nullCheckFailed(0);
        }
        if (rootSets == null) {
            nullCheckFailed(1);
        }
        if (limitKinds == null) {
            nullCheckFailed(2);
        }
        if (rename == null) {
            nullCheckFailed(3);
        }
        if (updateMode == null) {
            nullCheckFailed(4);
        }
        if (rewrite == null) {
            nullCheckFailed(5);
        }
        if (factory == null) {
            nullCheckFailed(6);
        }
        if (processor == null) {
            nullCheckFailed(7);
        }
        if (work == null) {
            nullCheckFailed(8);
        }
        if (refStore == null) {
            nullCheckFailed(9);
        }
        if (context == null) {
            nullCheckFailed(10);
        }
        if (monitor == null) {
            nullCheckFailed(11);
        }
        RepositoryLog.traceRefresh("refresh.refresh");
        // The source is read once here; the parent-mode comparison and the one-off layout below
        // both use this value.
        GraphSource source = repository.getState();
        ParentMode parentMode = refStore.getColorMode();
        // true when no intermediate updates are requested and the parent mode has not changed
        boolean parentModeUnchanged = !updateMode.isIntermediateUpdates() && parentMode == source.getGraphState()
                .getPreferences();
        // If the root sets hold recyclable commits, storing of commit data is turned on in the
        // options.
        boolean storeCommitData = rootSets.hasRecyclableCommits();
        // The mapper is applied here once for the options. It is also handed unapplied to
        // FilteredRefreshState, whose createLayout applies it again to whatever source it is
        // given.
        RenameFollowMode rename2 = rename.apply(source);
        GraphOptions options2 = new GraphOptions(parentMode, rename2, storeCommitData, rebase);
        // Preparation runs on the calling thread before the performer is called. The body below
        // runs only when and where the performer invokes it.
        repository.refreshPrepare();
        // The body uses the sink and flag the performer passes in, not context and monitor, and
        // wraps that sink with refStore.withProgress. A new FilteredRefreshState is built on each
        // invocation, from the additional roots current at that moment.
        return work.performRefresh(
                (RefreshBody) (context2, monitor2) -> repository.refreshRun(
                        factory,
                        new FilteredRefreshState(
                                rootSets.getAdditionalRoots(),
                                parentModeUnchanged,
                                limitKinds,
                                refStore,
                                rootSets,
                                rename
                        ),
                        options2,
                        processor,
                        update,
                        rewrite,
                        refStore.withProgress(context2),
                        monitor2
                ),
                context,
                monitor
        );
    }

    /**
     * Selects the reported argument position for the failing check code, then throws
     * IllegalArgumentException.
     */
    private static void nullCheckFailed(int n) {
        Object[] arrobject = new Object[1];
        switch (n) {
            default: {
                arrobject[0] = "0";
                break;
            }
            case 1: {
                arrobject[0] = "1";
                break;
            }
            case 2: {
                arrobject[0] = "2";
                break;
            }
            case 3: {
                arrobject[0] = "3";
                break;
            }
            case 4: {
                arrobject[0] = "4";
                break;
            }
            case 5: {
                arrobject[0] = "6";
                break;
            }
            case 6: {
                arrobject[0] = "7";
                break;
            }
            case 7: {
                arrobject[0] = "8";
                break;
            }
            case 8: {
                arrobject[0] = "10";
                break;
            }
            case 9: {
                arrobject[0] = "11";
                break;
            }
            case 10: {
                arrobject[0] = "12";
                break;
            }
            case 11: {
                arrobject[0] = "13";
                break;
            }
        }
        String string = String.format("Argument %s for @NotNull parameter must not be null", arrobject);
        throw new IllegalArgumentException(string);
    }
}
