package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives per-file and change-set notifications for tree data.
 */
public interface FileChangeListener2 {
    void onFileChanged(@NotNull TreeData data);

    boolean isFileHandled(@NotNull TreeData data);

    void onChangeSet(@NotNull ChangeListener2 changeSet);
}
