/*
 * Produces the repository information for a root directory from an opened repository.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface WorkTreeScanner {
    RepositoryInfo scanRoot(@NotNull Path rootDir, @NotNull Repository6 instance) throws GitException;
}
