/*
 * Stores the directory last used to open a repository; the getter may return null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LastDirectoryStore {
  @Nullable
  Path getLastDirectory();
  void setLastDirectory(@NotNull Path lastDirectory);
}
