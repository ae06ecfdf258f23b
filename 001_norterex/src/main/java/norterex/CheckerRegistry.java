package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by whatever validates editors; each registered editor is checked with its checker.
 */
public interface CheckerRegistry
{
    /**
     * Registers an editor and its checker.
     *
     * @param editor  to check
     * @param checker to check the editor
     */
    void registerCheckingEditor(@NotNull Editor editor, @NotNull EditorChecker checker);
}
