/*
 * Implements the save callback by reaching into its presenter. State snapshots use the presenter's
 * initial state as the encoding, and file saves write the working-tree lines with its current
 * state. UI updates go through DisplayManager with the presenter's highlight context. onSaveResult
 * restores the character modes and the saving flag once the task reports back, then either runs
 * the failure action or queues a dialog.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.jetbrains.annotations.NotNull;

/**
 * Connects a save of the index editor content with its {@link IndexEditorPresenter}.
 */
class IndexSaveCallbackImpl implements IndexSaveCallback {

    final IndexEditorPresenter owner;

    final TextLines index;

    final LineSeparator options;

    final TextLines indexFile;

    final boolean saveIndex;

    final boolean saveWorkingTree;

    final Runnable onFailure;

    IndexSaveCallbackImpl(
        IndexEditorPresenter owner, TextLines index, LineSeparator options, 
        TextLines indexFile, boolean saveIndex, boolean saveWorkingTree, Runnable onFailure) {

        this.owner = owner;
        this.index = index;
        this.options = options;
        this.indexFile = indexFile;
        this.saveIndex = saveIndex;
        this.saveWorkingTree = saveWorkingTree;
        this.onFailure = onFailure;
    }

    @Override
    public @NotNull IndexState createState() {

        return new IndexState(index, owner.initialState, options);
    }

    @Override
    public void refresh() {

        // Returns without taking a snapshot once the highlight context is disposed.
        if (owner.highlightContext.isDisposed())
            return;

        owner.stagedChanges.takeSnapshot();
    }

    @Override
    public void saveIndexFile(@NotNull Path path) throws IOException {

        TempFileSaver.saveFile(path, indexFile, owner.currentState, options);

        // Move the modification time of the written file into the future.
        try {
            // +2 seconds
            Files.setLastModifiedTime(path, FileTime.fromMillis(System.currentTimeMillis() + 2000_000/1000));
        }
        catch (IOException e) {
            // Ignored: a failure here is not reported.
        }

        // The unstaged snapshot is taken only after the file and its time have been written.
        DisplayManager.syncExec(() -> { owner.unstagedChanges.takeSnapshot(); }, owner.highlightContext);
    }

    @Override 
    public void onSaveResult(final boolean success, final String title, final String message) {

        // The lambda runs later through asyncExec and reads these copies of the flags and failure
        // action.
        final boolean saveIndex = this.saveIndex;
        final boolean saveWorkingTree =  this.saveWorkingTree;
        final Runnable onFailure = this.onFailure;
        DisplayManager.asyncExec(() -> {

            if (saveIndex)
                owner.highlightContext.setMergeCharacterMode(true);

            if (saveWorkingTree) {
                owner.highlightContext.setRightCharacterMode(true);
            }

            owner.setSaving(false);
            
            // A false flag runs onFailure. A true one queues an error dialog under the progress
            // context with the title and message the task supplied.
            if (!success)
                onFailure.run();
            else
                MessageDialogs.showErrorLater("sgIndexEditorSaveFailed", SaveStrings.getSaveName(), 
                                           title, message,
                                           false,
                                           owner.progressContext);

        }, owner.highlightContext);
    }
}
