/*
 * Callback that receives a changed path, the kind of change and a timestamp.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface FileChangeListener
{
    void fileChanged(@NotNull FsPath path, @NotNull ChangeType type,
                     long timestamp);
}
