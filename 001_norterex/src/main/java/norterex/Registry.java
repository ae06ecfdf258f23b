package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * EMPTY answers every query with nothing and ignores listeners, so it can stand in where no
 * registry exists.
 */
public interface Registry {
    Registry EMPTY = new NullRegistry();

    /**
     * Returns the entry registered for the path, or null if there is none.
     */
    @Nullable
    EntryInfo findEntry(@NotNull Path file, boolean source);

    boolean isExcluded(@NotNull Path file);

    void addListener(@NotNull RegistryChangeListener listener);

    void removeListener(@NotNull RegistryChangeListener listener);
}
