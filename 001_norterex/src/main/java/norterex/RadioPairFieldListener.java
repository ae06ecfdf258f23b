package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Editor listener for a RadioPairField: reports each change of the selected button.
 */
public abstract class RadioPairFieldListener implements EditorListener {
    public abstract void onSelectionChanged(RadioPairField field);

    @Override
    public final void editorChanged(@NotNull Editor editor) {
        // The cast assumes this listener is only attached to a RadioPairField; any other editor
        // throws ClassCastException.
        onSelectionChanged((RadioPairField) editor);
    }
}
