package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for checking an individual editor for errors.
 * To be used together with {@link CheckerRegistry#registerCheckingEditor(Editor, EditorChecker)}.
 */
public interface EditorChecker
{
    /**
     * Checks an editor for errors.
     *
     * @param editor which to examine
     * @throws ValidationException on invalid input
     */
    void checkEditor(@NotNull Editor editor) throws ValidationException;
}
