/*
 * Initializes a submodule by writing the chosen URL and then marking it active, with no follow-up
 * step after init.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleInitWithUrlOperation extends SubmoduleInitOperation {
    private final ResourceUri url;

    public SubmoduleInitWithUrlOperation(TaskContext repository2, @NotNull ResourceUri url, boolean recursive, @NotNull OperationHost ctx, @NotNull ExecutorProvider listener, @NotNull MenuItemNamer settings) {
        super(repository2, recursive, ctx, listener, settings);
        this.url = url;
    }

    @Override
    protected void doInit(FsPath path, RepositoryClient client, CommandOutputSink output, ProgressSink progress, Flag canceled) throws GitException {
        // The URL is set before the submodule is activated, so it is never active with the old
        // URL.
        client.createSubmoduleCommand().setSubmoduleUrl(path, this.url, output.getMonitor());
        client.createSubmoduleCommand().setSubmoduleActive(path, true);
    }

    /**
     * Empty on purpose here; the base class still calls it on recursive runs.
     */
    @Override
    protected void afterInit(TaskContext taskContext) {
    }
}
