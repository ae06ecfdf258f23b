/*
 * Keeps one eagerly created list of native-library directories, seeded by the constructor with the
 * location this class was loaded from; addLibraryPath appends further paths in call order.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Registry of paths for native libraries. Initially holds the directory of this class' own location.
 */
public final class LibraryPathRegistry {
  private static final Logger2 log = Log.getLogger("q.libraryLoader");
  private static final LibraryPathRegistry instance = new LibraryPathRegistry();

  public static LibraryPathRegistry getInstance() {
    return instance;
  }

  private final List<Path> libraryPaths = new ArrayList<>();

  private LibraryPathRegistry() {
    registerOwnLocation();
  }

  public void addLibraryPath(@NotNull Path path) {
    libraryPaths.add(path);
  }

  private void registerOwnLocation() {
    Path ownLocationPath = ClassUtils.locationPath(getClass());
    if (ownLocationPath != null) {
      // A regular file such as an archive registers its parent directory, a directory is
      // registered as is, and a null location adds nothing.
      addLibraryPath(Files.isRegularFile(ownLocationPath) ? ownLocationPath.getParent() : ownLocationPath);
    }
  }
}
