package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Editor listener for choice fields: reports each change of the choice with the changed editor
 * as source.
 */
public abstract class ChoiceFieldListener implements EditorListener {
    public abstract void onChoiceChanged(Object source);

    @Override
    public final void editorChanged(@NotNull Editor editor) {
        // Final, so every editor change is reported through onChoiceChanged with the editor as
        // source.
        onChoiceChanged(editor);
    }
}
