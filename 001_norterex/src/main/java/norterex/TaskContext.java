/*
 * Describes a ref name within a repository location, with static helpers that differ in how they
 * treat a name that cannot become a path: getPathOrNull returns null, requirePath rethrows as
 * IOException, and getPathKey builds a key string by hand.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implemented by {@link ChangedEvent ChangedEvent}.
 */
public interface TaskContext {
  @NotNull RepoPaths getLocation();
  @NotNull FsPath getRefName();
  @NotNull Path getPath() throws InvalidFsPathException;

  @NotNull String getRefNameText();
  @NotNull String getCanonicalName();

  static @Nullable Path getPathOrNull(TaskContext t) {
    try {
      return t.getPath();
    } catch (InvalidFsPathException ignored) {
      return null;
    }
  }

  static @NotNull Path requirePath(TaskContext gr) throws IOException {
    try {
      return gr.getPath();
    } catch (InvalidFsPathException err) {
      throw new IOException(err);
    }
  }

  static String getPathKey(TaskContext ref) {
    try {
      return PathUtils.getAbsolutePath(ref.getPath());
    } catch (InvalidFsPathException ignored) {
      // Fallback key: absolute location root plus the name's path string with '/' turned into the
      // platform separator, joined by one separator unless either side already supplies it; on
      // Unix root /repo and name a/b give /repo/a/b.
      String absLocPath = PathUtils.getAbsolutePath(ref.getLocation().getRootPath());
      String refNameText = ref.getRefName().getPathString();
      refNameText = refNameText.replace('/', File.separatorChar);
      return absLocPath + (
          absLocPath.endsWith(File.separator) || refNameText.startsWith(File.separator) ? "" : File.separator)
          + refNameText;
    }
  }

  static boolean isSameLocation(TaskContext ref1, TaskContext ref2) {
    return
        FilePath.isSameLocation(ref1.getLocation(), ref2.getLocation()) &&
        Objects.equals(ref1.getRefName(), ref2.getRefName());
  }
}
