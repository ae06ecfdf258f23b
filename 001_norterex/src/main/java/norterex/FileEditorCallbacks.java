package norterex;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus callbacks of the editor's text: a message shown over the text goes away when the text loses
 * the focus.
 */
final class FileEditorCallbacks extends FocusAdapter {
    private final FileEditor editor;

    FileEditorCallbacks(FileEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent event) {
        // Runs on every focus loss of the text, also when no message is shown.
        this.editor.eventBus.hide();
    }
}
