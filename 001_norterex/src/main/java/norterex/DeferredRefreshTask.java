package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Job that {@link ModelManager#refresh} queues in place of the cancelled serial refreshes. The
 * refresh runs in the background; the returned task applies the built model, if the refresh got
 * as far as building one.
 */
final class DeferredRefreshTask implements Job {
    @NotNull
    private final ModelManager manager;
    @NotNull
    private final EdtExecutor guiInvoker;
    @NotNull
    private final RevisionSpec target;

    DeferredRefreshTask(@NotNull ModelManager manager, @NotNull EdtExecutor guiInvoker, @NotNull RevisionSpec target) {
        this.manager = manager;
        this.guiInvoker = guiInvoker;
        this.target = target;
    }

    @Nullable
    @Override
    public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
        ObjectHolder holder = new ObjectHolder();
        try {
            this.manager.refreshModel(this.target, flag, this.guiInvoker.getShellScope(), holder);
        }
        catch(GitException e) {
            ModelManager.log.error(e.getMessage(), e);
            return null;
        }

        return shellScope -> {
            ModelBuildCallback build = (ModelBuildCallback)holder.getValue();
            if(build!=null) {
                build.build(null);
            }
        };
    }
}
