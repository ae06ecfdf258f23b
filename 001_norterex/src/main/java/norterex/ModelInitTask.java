package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Job that {@link ModelManager#initialize} queues: it opens the repository at the model's path,
 * sets the repository paths, registers them with the file monitor and runs the first full refresh.
 * The returned task applies the built model and then hands it to the consumer.
 */
final class ModelInitTask implements Job {
    @NotNull
    private final ModelManager manager;
    @NotNull
    private final EdtExecutor guiInvoker;
    @NotNull
    private final BiConsumer consumer;

    ModelInitTask(@NotNull ModelManager manager, @NotNull EdtExecutor guiInvoker, @NotNull BiConsumer consumer) {
        this.manager = manager;
        this.guiInvoker = guiInvoker;
        this.consumer = consumer;
    }

    @Nullable
    @Override
    public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
        Path path;
        synchronized(this.manager.stateHolder) {
            path = this.manager.stateHolder.getModel().getPath();
        }

        // The model keeps the handle as its repository paths, and the file monitor watches the
        // same object.
        RefreshHandle roots;
        try (RepositoryClient client = this.manager.getClientFactory().createClientEnvironment(new FilePath(path))) {
            roots = RefreshHandle.create(client.openRepository());
        }
        catch(GitException e) {
            ModelManager.log.error("Could not open repository " + path + ": " + e.getMessage(), e);
            return scope -> ExceptionReporter.report(e, false, scope);
        }

        synchronized(this.manager.stateHolder) {
            GuardSpec guard = this.manager.stateHolder.getGuard();
            // An init queued twice, or a dispose in the meantime, leaves the model as it is.
            if(guard.model.getRepoPaths()!=null || this.manager.isDisposed()) {
                return null;
            }

            RepositoryModel model = RepositoryModel.withRepoPaths(guard.model, roots, guard.model.getOptions());
            this.manager.stateHolder.update(GuardSpec.withModel(model, guard), null, "initialize");
        }

        this.manager.fileMonitor.register(roots);
        // The first load reads the commits, all files and the provider and CI state.
        RevisionSpec target = this.manager.updateTarget(true, Collections.emptySet(), true, null, false, null, "initialize");
        ObjectHolder holder = new ObjectHolder();
        try {
            this.manager.refreshModel(target, flag, this.guiInvoker.getShellScope(), holder);
        }
        catch(GitException e) {
            ModelManager.log.error(e.getMessage(), e);
            return scope -> ExceptionReporter.report(e, false, scope);
        }

        return scope -> {
            ModelBuildCallback build = (ModelBuildCallback)holder.getValue();
            if(build!=null) {
                build.build(this.consumer);
            }
        };
    }
}
