/*
 * Registry that can also be written: status and entry data per path, the expanded, selected and
 * visible flags, and adding, removing or clearing paths.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MutableRegistry extends Registry
{
   void setStatus(@NotNull final Path file, int depth, final int status, @Nullable final String target);
   void setEntry(@NotNull Path targetDirectory, boolean index, @NotNull String entry, boolean isExpanded);

   void setExpanded(@NotNull Path path, boolean visible);
   void setSelected(@NotNull Path path, boolean selected);
   void setVisible(@NotNull Path path, boolean visible);

   void addPath(@NotNull Path file);

   void removePath(@NotNull Path file);

   void clearPath(@NotNull Path file);
}
