package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the dialog's search below the directory entered in its path chooser; enabled while that
 * directory exists and no other search is running.
 */
final class StartSearchAction extends Action {
    private final RepositorySearchDialog dialog;

    StartSearchAction(RepositorySearchDialog dialog, String text) {
        this.dialog = dialog;
        setText(text);
    }

    /**
     * Evaluated on every state refresh. A missing chooser, a path that is not an existing
     * directory or a running search each disable the action.
     */
    @Override
    protected boolean isEnabled() {
        Path path = getSearchPath();
        return path != null && Files.isDirectory(path) && !dialog.searcher.isSearchLocked();
    }

    /**
     * Only a null path is rechecked here; the directory and lock tests are left to isEnabled.
     */
    @Override
    protected void execute() {
        Path path = getSearchPath();
        if (path == null) {
            return;
        }

        dialog.startSearch(path);
    }

    private Path getSearchPath() {
        // The chooser is created with the dialog's controls, after this action.
        return dialog.searchPathChooser != null ? dialog.searchPathChooser.getPath() : null;
    }
}
