/*
 * Runs in two stages: a subclass first resolves where the repository is, then a BisectActionTask
 * runs there with the stored limit, filter, settings and executor. forPath builds a
 * PathBlameOperation that searches from a filesystem path, and forRepository builds a
 * RepositoryBlameOperation from an existing TaskContext. computeBlame returns a Pair2 holding
 * either a RepositoryLocation in first or a ready EdtTask in second, and runWithMonitor branches
 * on which one is set.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

abstract class BlameOperation extends ContextOperation {
    private final Integer limit;
    private final Sha1Digest filter;
    private final AppContext settings;
    private final EdtExecutor context;

    protected abstract Pair2 computeBlame(ShellScope scope) throws GitException;

    public static BlameOperation forPath(@NotNull Path path, @Nullable Integer limit, @Nullable Sha1Digest filter,
            @NotNull AppContext settings, @NotNull EdtExecutor context) {
        if (path == null) {
            throwNullArgument(0);
        }
        if (settings == null) {
            throwNullArgument(1);
        }
        if (context == null) {
            throwNullArgument(2);
        }
        // settings and filter are passed twice: once to this class for the later task, and once as
        // the subclass's own copies used when resolving the repository.
        return new PathBlameOperation(limit, filter, settings, context, path, settings, filter);
    }

    public static BlameOperation forRepository(@NotNull TaskContext taskContext, @Nullable Integer limit,
            @Nullable Sha1Digest filter, @NotNull AppContext settings, @NotNull EdtExecutor context) {
        if (taskContext == null) {
            throwNullArgument(3);
        }
        if (settings == null) {
            throwNullArgument(4);
        }
        if (context == null) {
            throwNullArgument(5);
        }
        return new RepositoryBlameOperation(limit, filter, settings, context, taskContext);
    }

    BlameOperation(@Nullable Integer limit, @Nullable Sha1Digest filter, @NotNull AppContext settings,
            @NotNull EdtExecutor context) {
        super(context);
        if (settings == null) {
            throwNullArgument(6);
        }
        if (context == null) {
            throwNullArgument(7);
        }
        this.limit = limit;
        this.filter = filter;
        this.settings = settings;
        this.context = context;
    }

    @Override
    protected EdtTask runWithMonitor(@NotNull ProgressSink progress, @NotNull Flag monitor, @NotNull ShellScope scope)
            throws CancelledException4, GitException {
        if (progress == null) {
            throwNullArgument(8);
        }
        if (monitor == null) {
            throwNullArgument(9);
        }
        if (scope == null) {
            throwNullArgument(10);
        }
        Pair2 pair = computeBlame(scope);
        // A non-null second element is the subclass's replacement task, and it is returned without
        // running BisectActionTask.
        if (pair.second != null) {
            return (EdtTask) pair.second;
        }
        // Otherwise first is taken as a RepositoryLocation, and its root and info form the
        // TaskContext for the task.
        RepositoryLocation location = (RepositoryLocation) pair.first;
        TaskContext taskContext = ChangedEvent.create(location.getRoot(), location.getInfo());
        return new BisectActionTask(taskContext, this.limit, filter, settings, context).run(progress, monitor);
    }

    /**
     * Maps a call-site index to the parameter position of the method that checked it; for example
     * index 7, the constructor's context, reports position 3, and index 5, forRepository's
     * context, reports 4.
     */
    private static void throwNullArgument(int i) {
        Object[] args = new Object[1];
        switch (i) {
            case 1:
            case 4:
            case 7:
                args[0] = "3";
                break;
            case 2:
            case 5:
                args[0] = "4";
                break;
            case 6:
            case 10:
                args[0] = "2";
                break;
            case 9:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }
        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
