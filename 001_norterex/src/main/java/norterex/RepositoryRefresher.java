/*
 * Connects a repository model to the command queue. Plain jobs and operations are queued as given.
 * Status tasks are wrapped so that a reported view mode is applied along with their result.
 * Registered commands run as RootsRefreshTask: the file monitor is paused, the paths the command
 * reports as changed are collected, refreshPaths turns them into SubmoduleRef refresh entries, and
 * monitoring resumes with those entries. isEnabled is true only while the queue is empty.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryRefresher implements CommandContext {
    private static final Logger2 LOG = Log.getLogger("norterex.log.refresh");
    final ModelManager monitorSource;

    @NotNull

    final CommitGraphView settings;
    final ClientEnvironmentFactory commandFactory;

    @NotNull

    final TabContentPanel views;

    @NotNull

    final IntValueListener config;

    @NotNull
    private final ModeStateManager pathHandler;
    final EdtExecutor executor;
    private final TaskQueue commandQueue;

    public RepositoryRefresher(@NotNull ModelManager monitorSource, @NotNull CommitGraphView settings, @NotNull TaskQueue commandQueue, @NotNull ClientEnvironmentFactory commandFactory, @NotNull ModeStateManager pathHandler, @NotNull EdtExecutor executor, @NotNull TabContentPanel views, @NotNull IntValueListener config) {
        if (monitorSource == null) {
            $$$reportNull$$$0(0);
        }

        if (settings == null) {
            $$$reportNull$$$0(1);
        }

        if (commandQueue == null) {
            $$$reportNull$$$0(2);
        }

        if (commandFactory == null) {
            $$$reportNull$$$0(3);
        }

        if (pathHandler == null) {
            $$$reportNull$$$0(4);
        }

        if (executor == null) {
            $$$reportNull$$$0(5);
        }

        if (views == null) {
            $$$reportNull$$$0(6);
        }

        if (config == null) {
            $$$reportNull$$$0(7);
        }

        this.settings = settings;
        this.monitorSource = monitorSource;
        this.commandQueue = commandQueue;
        this.pathHandler = pathHandler;
        this.executor = executor;
        this.commandFactory = commandFactory;
        this.views = views;
        this.config = config;
    }

    @Override
    public void submit(@NotNull Job job) {
        if (job == null) {
            $$$reportNull$$$0(8);
        }

        this.commandQueue.submit(job);
    }

    @Override
    public void setTemplate(@NotNull CommandOperation operation) {
        if (operation == null) {
            $$$reportNull$$$0(9);
        }

        this.commandQueue.submit(operation);
    }

    @Override
    public void setStatusSource(@NotNull ConfigTask task) {
        if (task == null) {
            $$$reportNull$$$0(10);
        }

        this.commandQueue.submit(new CommandTask((client, progress, prompter, scope) -> {
            // The mode is read after run, so it reflects what run did. When the task implements
            // ModeProvider with a non-null mode, an EDT step calling pathHandler.setMode is
            // combined with the result; otherwise the result is returned unchanged.
            EdtTask result = task.run(client, progress, prompter, scope);
            ViewSection mode = task instanceof ModeProvider modeProvider ? modeProvider.getMode() : null;
            if (mode != null) {
                result = EdtTask.combine(taskScope -> this.pathHandler.setMode(mode, null), result);
            }

            return result;
        }, new DelegatingEnvironmentProvider(this.commandFactory, false, this.executor.getShellScope()), this.executor));
    }

    @Override
    public void registerCommand(@NotNull CommandHandler handler, @NotNull OperationSource source) {
        if (handler == null) {
            $$$reportNull$$$0(11);
        }

        if (source == null) {
            $$$reportNull$$$0(12);
        }

        // The model must already have repository paths. The handler's command names must equal
        // exactly the one-element set holding the root path, e.g. {/repo} for root /repo. Any
        // other set fails the assertion, with both values in its detail.
        RepoPaths repository = Assertions.requireNotNull(this.monitorSource.getModel().getRepoPaths());
        Path path = repository.getRootPath();
        Assertions.assertTrueLazyDetail(handler.getCommandNames().equals(Collections.singleton(path)), () -> {
            return "roots-changed.2";
        }, () -> {
            return "model=" + path + ", command=" + handler.getCommandNames();
        });
        this.commandQueue.scheduleFor(source.getCallback(), new RootsRefreshTask(this, repository, handler, path));
    }

    @Override
    public boolean isEnabled() {
        // Enabled means no command is queued or running.
        return this.commandQueue.isEmpty();
    }

    /**
     * Fills pathChanges from the events in set and marks the same paths changed in the working
     * copy. If the monitor is not idle and there are no events, the whole root is refreshed
     * recursively. If the monitor is not idle and there are events, the .git directory is added
     * recursively, the root is still marked changed in depth, and every event is taken. If the
     * monitor is idle, only events with isRefreshed are taken. Each taken event's path is resolved
     * against path before marking.
     */
    final void refreshPaths(Path path, Set set, Set pathChanges) throws GitException {
        boolean hasFileChanges = this.monitorSource.isFileMonitorIdle();
        if (!hasFileChanges && set.isEmpty()) {
            LOG.warn("No file monitor, no refresh-paths, hence doing recursive refresh.");
            pathChanges.add(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY));
            WorkingCopyUtils.markChanged(path, ChangeType.INFINITY);
        } else {
            if (!hasFileChanges) {
                LOG.warn("No file monitor, hence refreshing at least .git/-admin area.");
                pathChanges.add(new SubmoduleRef(GitRepository.gitDirName, ChangeType.INFINITY));
                WorkingCopyUtils.markChanged(path, ChangeType.INFINITY);
            }

            Iterator iterator = set.iterator();

            while (iterator.hasNext()) {
                ChangeEvent event = (ChangeEvent) iterator.next();
                // with a file monitor only entries flagged for refresh are marked
                if (event.isRefreshed() || !hasFileChanges) {
                    FsPath relativePath = event.getRepository();
                    ChangeType change = event.getChange();
                    pathChanges.add(new SubmoduleRef(relativePath, change));
                    Path resolved = FileSystemUtil.resolvePath(path, relativePath);
                    WorkingCopyUtils.markChanged(resolved, change);
                }
            }

        }
    }

    /**
     * Null failures and LocalChangesException are never written. Otherwise a non-detailed report
     * always qualifies, and a detailed one only when a detail exists, matching what
     * CommandStatusModel.showError prints in each mode.
     */
    private static boolean isReportable(GitException exception, boolean detailed) {
        if (exception != null && !(exception instanceof LocalChangesException)) {
            return exception.getDetail() != null || !detailed;
        } else {
            return false;
        }
    }

    /**
     * Runs a command on this repository's root with its output shown in the tab's status area,
     * then refreshes the paths it changed and resumes file monitoring. The refresh runs even if
     * the command failed.
     */
    private static final class RootsRefreshTask extends CommandOperation {
        private final RepositoryRefresher owner;
        private final RepoPaths repository;
        private final CommandHandler handler;
        private final Path path;

        RootsRefreshTask(RepositoryRefresher owner, RepoPaths repository, CommandHandler handler, Path path) {
            this.owner = owner;
            this.repository = repository;
            this.handler = handler;
            this.path = path;
        }

        @Override
        @Nullable
        protected EdtTask doRun(@NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
            // Paths are read from the model again when the task runs and must still be present.
            RepoPaths repoPaths = Assertions.requireNotNull(this.owner.monitorSource.getModel().getRepoPaths());
            CommandOutputLogger logger = new CommandOutputLogger(this.owner.views);
            // beginTask runs synchronously on the display thread, so the view holds this logger's
            // model before any output arrives.
            DisplayManager.syncExec(() -> this.owner.views.beginTask(logger.output));
            Set events = new HashSet();
            GitException failure = null;
            EdtTask task = null;
            // From here on, monitoring must resume on every exit. The normal path sets resumed
            // after refreshAndResumeFileMonitoring, and the finally block covers every other exit.
            this.owner.monitorSource.pauseFileMonitoring(repoPaths);
            boolean resumed = false;
            try {
                try {
                    task = this.handler.execute(new DelegatingEnvironmentProvider(this.owner.commandFactory, false, this.owner.executor.getShellScope()), logger, (context, change, canRevert) -> {
                        // Each change the handler reports becomes a ChangeEvent built from the
                        // context's ref name, the change type and the revert flag.
                        events.add(new ChangeEvent(context.getRefName(), change, canRevert));
                    }, progress, flag);
                } catch (GitException e) {
                    failure = e;
                    LOG.debug(e.getMessage(), e);
                    // A failed command may have changed anything, so the whole repository is refreshed.
                    events.add(new ChangeEvent(FsPath.ROOT, ChangeType.INFINITY, true));
                    logger.flush();
                }

                // With detailed false, any failure other than a LocalChangesException is printed
                // as one line.
                if (isReportable(failure, false)) {
                    logger.output.showError(failure, false);
                }

                LOG.info("Post-command refresh for " + this.repository);
                Set pathChanges = new HashSet();
                // refreshPaths can itself throw GitException, which also leaves resumed false.
                this.owner.refreshPaths(this.path, events, pathChanges);
                EdtTask refresh = this.owner.monitorSource.refreshAndResumeFileMonitoring(repoPaths, pathChanges, true, null, null, this.owner.executor.getShellScope());
                resumed = true;
                // Local changes refuse the command before it runs and are kept out of the output
                // (isReportable); they are told in the error dialog of a failed command instead.
                GitException refusal = failure instanceof LocalChangesException ? failure : null;
                // Success means no failure, or only a LocalChangesException, and no "fatal: "
                // line. A "fatal: " line fails even a command that returned normally.
                boolean success = (failure == null || refusal != null) && !logger.fatal;
                // The command's own EDT task, the refresh task and the endTask status update are
                // combined into one EdtTask. For a refusal, the error dialog is combined in as
                // well.
                EdtTask done = EdtTask.combine(EdtTask.combine(task, refresh), scope -> this.owner.views.endTask(logger.output, success));
                return refusal == null ? done : EdtTask.combine(done, scope -> CommandErrors.buildErrorDialog(refusal, "Command Failed", false, scope).show(OptionHandler.NO_OP));
            } finally {
                // Fallback for any exit before resumed was set. Monitoring resumes with a
                // recursive refresh of the whole root, whose returned task is discarded. The
                // view's task is then ended as failed, synchronously on the display thread.
                if (!resumed) {
                    this.owner.monitorSource.refreshAndResumeFileMonitoring(repoPaths, Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY)), true, null, null, this.owner.executor.getShellScope());
                    DisplayManager.syncExec(() -> this.owner.views.endTask(logger.output, false));
                }
            }
        }
    }

    /**
     * Indices 1 and 12 report argument 1, indices 2 to 7 their own number, and 0 and 8 to 11
     * argument 0.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 1:
            case 12:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 3:
                args[0] = "3";
                break;
            case 4:
                args[0] = "4";
                break;
            case 5:
                args[0] = "5";
                break;
            case 6:
                args[0] = "6";
                break;
            case 7:
                args[0] = "7";
                break;
            default:
                args[0] = "0";
        }

        String format = "Argument %s for @NotNull parameter must not be null";
        throw new IllegalArgumentException(String.format(format, args));
    }
}
