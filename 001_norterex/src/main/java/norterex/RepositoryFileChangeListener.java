/*
 * Callback contract for single-file changes, a handled-file query, and change sets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryFileChangeListener {
    void onFileChanged(@NotNull RepoPaths data);

    boolean isFileHandled(@NotNull RepoPaths data);

    void onChangeSet(@NotNull ChangeListener2 changeSet);
}
