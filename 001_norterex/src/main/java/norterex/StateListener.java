package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives state changes and resets of a repository model.
 */
public interface StateListener {
    void onStateChanged(@NotNull RepositoryModel2 model, boolean flag);

    void onStateReset(@NotNull RepositoryModel2 model, boolean flag);
}
