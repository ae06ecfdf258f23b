package norterex;

import java.nio.file.Path;

/**
 * Listener to display scanner progress.
 */
class ScanListener implements SearchListener {
    /**
     * Handle to dialog.
     */
    final RepositorySearchDialog dialog;

    /**
     * Constructor.
     *
     * @param dialog      Dialog to track.
     */
    ScanListener(RepositorySearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPathChecked(Path path) {
        // Shows each checked path with path aliases substituted.
        this.dialog.statusLabel.setText("Searching " + PathAliases.replaceAliases(path));
    }

    @Override
    public void onFinished(int error) {
        // Clears the status when the scan finishes, whatever the error value.
        this.dialog.statusLabel.setText("");
    }
}
