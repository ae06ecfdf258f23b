/*
 * Base operation for initializing one submodule inside its parent repository. Before init, it
 * requires the submodule directory to be empty or moved aside, and fails otherwise. Subclasses
 * supply the Git steps in doInit and a follow-up in afterInit. The run then optionally calls
 * BlameCommand.runBlame on the submodule's ref and notifies the change listener for the submodule.
 * A recursive run calls afterInit and returns no task; a non-recursive run returns the check built
 * by SubmoduleInitAction.createConfiguredCheck.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

abstract class SubmoduleInitOperation extends SingleRepositoryOperation {
    private final TaskContext repository2;
    private final boolean recursive;
    private final OperationHost ctx;
    private final ExecutorProvider listener;
    private final MenuItemNamer settings;

    protected abstract void doInit(FsPath path, RepositoryClient client, CommandOutputSink output, ProgressSink progress, Flag canceled) throws GitException;

    protected abstract void afterInit(TaskContext taskContext);

    protected SubmoduleInitOperation(TaskContext repository2, boolean recursive, @NotNull OperationHost ctx, @NotNull ExecutorProvider listener, @NotNull MenuItemNamer settings) {
        super(repository2.getLocation());
        this.repository2 = repository2;
        this.recursive = recursive;
        this.ctx = ctx;
        this.listener = listener;
        this.settings = settings;
    }

    /**
     * The listener parameter here is the repository change listener; the field this.listener is a
     * different ExecutorProvider, and both are used below.
     */
    @Override
    protected final EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag canceled) throws GitException {
        // Reference comparison: the operation must be run on the exact location object it was
        // built for.
        Assertions.assertTrue(taskContext.getLocation() == this.repository2.getLocation());
        Path path = this.repository2.getPath();
        // A non-empty directory in the way is moved aside to a "~"-suffixed sibling.
        if (!FileUtils2.isTreeEmpty(path) && !FileUtils2.anyIndexedExists(path, PathUtils.resolveSiblingWithSuffix(path, "~"), 10)) {
            throw new GitException("Could not rename " + PathUtils.getAbsolutePath(path) + ".", "Please get " + PathUtils.getAbsolutePath(path) + " out of the way manually and retry to initialize the submodule.");
        }

        // The ref name of the submodule's task context identifies it to doInit as a path inside
        // the parent.
        this.doInit(this.repository2.getRefName(), client, output, progress, canceled);
        if (this.recursive) {
            BlameCommand.runBlame(client.getRepository(), ClientEnvironmentCache.fromEnvironment(client), Collections.singleton(this.repository2.getRefName()), false, OnOffAlways.always, output, listener, this.ctx, this.listener, progress, canceled);
        }

        // Notification comes after doInit and the optional recursive step, so listeners see the
        // finished state.
        listener.notifyChanged(this.repository2, ChangeType.INFINITY, true);
        if (this.recursive) {
            this.afterInit(taskContext);
            return null;
        } else {
            return SubmoduleInitAction.createConfiguredCheck(this.settings);
        }
    }
}
