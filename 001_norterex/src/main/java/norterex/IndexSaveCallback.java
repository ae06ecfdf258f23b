package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Callback through which {@link SaveIndexTask} communicates with the
 * {@link IndexEditorPresenter}.
 */
public interface IndexSaveCallback  {

    /**
     * Creates a snapshot of the current in-memory content.
     */
    @NotNull IndexState createState();

    /** Tells the Swt UI to refresh certain local content */
    void refresh();

    /**
     * Saves the content to the given file.
     */
    void saveIndexFile(@NotNull Path path) throws IOException;

    /**
     Called when saving has finished.
     @param title Title (for the dialog message)
     @param message Dialog message
     */
    void onSaveResult(boolean success, String title, String message);
}
