/*
 * Receives a log build's outcome for a model id: a model with its selection, a repository, or an
 * error.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogModelCallback {
    void setModel(@NotNull ModelRegistry modelRegistry, @NotNull ModelId id, @Nullable LogModel model, @Nullable Revelation revelation, @Nullable RepositoryInfo repository, @Nullable GitException exception);
}
