package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs one model refresh of a {@link ModelManager} on its serial executor. The built model is
 * applied as soon as the refresh hands it to the GUI thread.
 */
final class ModelRefreshTask implements StoppableTask {
    @NotNull
    private final ModelManager manager;
    @NotNull
    private final RevisionSpec target;
    @NotNull
    private final ShellScope shellScope;

    ModelRefreshTask(@NotNull ModelManager manager, @NotNull RevisionSpec target, @NotNull ShellScope shellScope) {
        this.manager = manager;
        this.target = target;
        this.shellScope = shellScope;
    }

    @Override
    public String getName() {
        return "Model-Refresh R" + this.target.revision;
    }

    /**
     * Git errors are logged and not rethrown, as in refreshAndResumeFileMonitoring.
     */
    @Override
    public void run2(@NotNull Flag flag) {
        try {
            this.manager.refreshModel(this.target, flag, this.shellScope, build -> ((ModelBuildCallback)build).build(null));
        }
        catch(GitException e) {
            ModelManager.log.error(e.getMessage(), e);
        }
    }
}
