package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Looks whether the edited file was changed on disk each time the editor window gets active. An
 * unmodified editor loads the file again; a modified one keeps its text and tells that saving will
 * overwrite the change. The disk access runs on the executor, and the editor counts as busy
 * meanwhile, so it does not save.
 */
final class FileEditorShellHandler implements WindowListener {
    private final FileEditor editor;
    private final FileDocument input;
    private final String name;
    private final Executor executor;
    /**
     * The file's modification time as last loaded or saved by this editor.
     */
    private long knownModified;
    /**
     * Set from the start of a check until finish, so a second activation meanwhile starts no other
     * check.
     */
    private boolean checking;

    FileEditorShellHandler(@NotNull FileEditor editor, @NotNull FileDocument input, @NotNull String name, @NotNull Executor executor) {
        this.editor = editor;
        this.input = input;
        this.name = name;
        this.executor = executor;
        this.knownModified = input.getLastModified();
        // The editor's own saves change the time, too.
        editor.saveManager.addListener((Consumer<SaveEvent>) event -> {
            if (event == SaveEvent.Success) {
                // A failed read stores -1 here.
                this.knownModified = readModified();
            }
        });
    }

    @Override
    public void onActivated() {
        // Busy also covers a check still in progress, so activations never overlap a save or
        // another check.
        if (this.checking || this.editor.isBusy()) {
            return;
        }
        this.checking = true;
        // Set before the disk access starts, so no save can slip in while the time is read.
        this.editor.setBusy(true);
        this.executor.execute(() -> {
            final long modified = readModified();
            // The result goes back to the UI thread of the editor's shell.
            DisplayManager.asyncExec(() -> onChecked(modified), this.editor.getShell());
        });
    }

    private void onChecked(long modified) {
        // A missing file and an unchanged one are left alone.
        if (modified < 0 || modified == this.knownModified) {
            finish();
            return;
        }
        // Stored before the decision, so a modified editor warns once per change on disk, not on
        // every activation.
        this.knownModified = modified;
        if (this.editor.saveManager.hasChanges()) {
            this.editor.eventBus.showFailure("'" + this.name + "' was changed on disk; saving overwrites that change.", 5, PopupPlacement.TOP_HALF, this.editor.textView.getTextWidget());
            finish();
            return;
        }
        // The editor stays busy until finish in the UI callback below.
        this.executor.execute(() -> {
            List lines;
            try {
                lines = (List) this.input.reload().second;
            } catch (IOException e) {
                // A failed read leaves the text unchanged and shows a failure message instead.
                lines = null;
            }
            final List reloaded = lines;
            DisplayManager.asyncExec(() -> {
                if (reloaded != null) {
                    this.editor.loadItems(reloaded);
                    this.editor.eventBus.showSuccess("'" + this.name + "' was changed on disk and has been loaded again.", 3, PopupPlacement.TOP_HALF, this.editor.textView.getTextWidget());
                } else {
                    this.editor.eventBus.showFailure("'" + this.name + "' was changed on disk but could not be read.", 5, PopupPlacement.TOP_HALF, this.editor.textView.getTextWidget());
                }
                // Every path of onChecked ends in finish, which clears checking and busy again.
                finish();
            }, this.editor.getShell());
        });
    }

    private void finish() {
        this.checking = false;
        this.editor.setBusy(false);
    }

    /**
     * The file's modification time, or -1 when it cannot be read.
     */
    private long readModified() {
        try {
            return Files.getLastModifiedTime(this.input.path).toMillis();
        } catch (IOException e) {
            // onChecked treats -1 like a missing file and leaves the editor alone.
            return -1;
        }
    }
}
