package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Simple interface to be informed whenever the editor changed.
 */
public interface EditorListener
{
    /**
     * Triggered whenever a change to the editor has happened.
     *
     * @param editor the changed editor
     */
    void editorChanged(@NotNull Editor editor);
}
