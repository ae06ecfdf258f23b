/*
 * Background operation on a single path that writes the editor's state into the index, the working
 * tree, or both, as chosen at construction. Before each stage can fail, it updates a shared flag
 * and error message. The finally block hands the last values to callback.onSaveResult through
 * DisplayManager.asyncExec, whether the stages completed or threw.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves a file to the Index and/or the working tree.
 */
final class SaveIndexTask extends ListOperation {

    @NotNull
    private final TaskContext workingTree;

    private final boolean saveIndex;

    private final boolean saveWorkingTree;

    private final IndexSaveCallback callback;

    public SaveIndexTask(@NotNull TaskContext workingTree, boolean saveIndex, boolean saveWorkingTree, @NotNull IndexSaveCallback callback) {

        super(Collections.singleton(workingTree));

        this.workingTree = workingTree;
        this.saveIndex = saveIndex;
        this.saveWorkingTree = saveWorkingTree; 
        this.callback = callback;
    }

    @Override
    @Nullable
    protected EdtTask executeForFiles(List list, RepositoryClient repositoryClient, CommandOutputSink commandOutput2, ChangeTracker changeTracker, ProgressSink progressSink, Flag flag) throws GitException {

        // The operation is built from a singleton, so the first element is the only path.
        Assertions.assertTrue(list.size() == 1);

        final BooleanFlag success = new BooleanFlag(); 
        final AtomicReference<NullablePair<String, String>> errorMessage = new AtomicReference<>(new NullablePair<String, String>("Saving failed", null));

        FsPath path = (FsPath) list.getFirst();
        
        try {
            if (saveIndex) {
                final IndexState index = callback.createState();

                // The flag is raised before the write and lowered after it returns, so it stays
                // raised with the index message only when writeIndexEntry throws.
                success.getAndSet(true);
                errorMessage.set(new NullablePair<String, String>("Saving file to Index failed.", null));
                // A null sourcePath means a failed mode lookup rethrows rather than falling back.
                IndexEntryWriter.writeIndexEntry(path, null, index, repositoryClient, commandOutput2.getMonitor());

                success.getAndSet(false);

                changeTracker.notifyPath(path, ChangeType.EMPTY, false);

                DisplayManager.syncExec(() -> callback.refresh());
            }

            if (saveWorkingTree) {

                try {
                    callback.saveIndexFile(TaskContext.requirePath(this.workingTree));
                } catch (IOException ex) {
                    // Raises the flag and records the IO message for the dialog before rethrowing,
                    // which skips the change notification.
                    success.getAndSet(true);
                    errorMessage.set(new NullablePair<String, String>("Could not save the working tree state.", ex.getMessage()));
                    throw new GitException("Could not save the working tree state.", ex);
                }

                changeTracker.notifyPath(path, ChangeType.EMPTY, false);
            }
        } finally {
            DisplayManager.asyncExec(() -> {
                    final NullablePair<String, String> ct = errorMessage.get();
                    callback.onSaveResult(success.getValueSynchronized(), ct.first, ct.second);
                });
        }

        // No follow-up task is returned; the UI work is already scheduled above.
        return null;
    }
}
