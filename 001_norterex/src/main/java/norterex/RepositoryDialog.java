/*
 * Keeps at most one editor window per file path, tracked in a static map that setUpShell fills and
 * onClosed clears. show activates a window already open for the path, ignoring the new sentences
 * and language, or else builds, configures and opens a new one.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryDialog extends FileEditor {
    private static final Map openDialogs = new HashMap();

    public static void show(FileDocument file, List sentences, @Nullable Language traits, EditorContext editContext) {
        // The map is a plain HashMap, so show is confined to the SWT thread.
        DisplayManager.checkSwtThread();
        RepositoryDialog dialog = (RepositoryDialog)openDialogs.get(file.path);
        if (dialog != null) {
            dialog.activate();
        } else {
            dialog = new RepositoryDialog(file, sentences, editContext);
            if (traits != null) {
                // The language is applied only to a newly created dialog, before it opens.
                dialog.setOptions(traits);
            }

            dialog.open();
        }
    }

    private RepositoryDialog(FileDocument input, List sentences, EditorContext editContext) {
        super(input, sentences, editContext);
    }

    @Override
    protected void setUpShell(@NotNull Shell shell) {
        super.setUpShell(shell);
        openDialogs.put(this.input.path, this);
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        openDialogs.remove(this.input.path);
    }
}
