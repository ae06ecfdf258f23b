/*
 * Turns a file-system path and its repository-relative form into display text.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface RepositoryPathFormatter {
    @NotNull
    String format(@NotNull Path path, @NotNull FsPath relativeFsPath);
}
