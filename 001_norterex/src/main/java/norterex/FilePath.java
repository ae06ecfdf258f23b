package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code FilePath} implements {@code RepoPaths} to convert paths.
 */
public class FilePath implements RepoPaths {
  // The normalized path of the local repository.
  private final Path path;

  /**
   * Returns the {@code FilePath} object resolving the {@code fsPath}.
   *
   * @param parent  the object providing the {@code local} path
   * @return the local repository path
   * @throws GitException  if resolving the {@code fsPath} failed
   */
  public static @NotNull FilePath of(@NotNull RepoPaths parent, @NotNull FsPath fsPath)
    throws GitException {
    // Resolves fsPath against the parent's root, so the new object's root is a location inside or
    // relative to the parent.
    return new FilePath(FileSystemUtil.resolvePath(parent.getRootPath(), fsPath));
  }

  /**
   * Returns whether both objects are {@code null} or have equal root paths.
   *
   * @param a the first object
   * @param b the second object
   * @return whether the given objects have the same location
   */
  public static boolean isSameLocation(@Nullable RepoPaths a, @Nullable RepoPaths b) {
    // Two nulls count as the same location; exactly one null never does.
    if (a == null && b == null) {
      return true;
    }
    else if (a != null && b != null) {
      return Objects.equals(a.getRootPath(), b.getRootPath());
    }
    else {
      return false;
    }
  }

  /**
   * Creates a {@code FilePath} for the given {@code local} path.
   *
   * @param local the absolute, local path of the repository work tree
   */
  public FilePath(@NotNull Path local) {
    this.path = normalize(local);
  }

  @Override
  public @NotNull Path toPath(@NotNull FsPath fsPath)
    throws InvalidFsPathException {
    // The root is answered directly, without going through resolution or its IOException.
    if (FsPath.ROOT.equals(fsPath)) {
      return path;
    }
    try {
      // resolveInto throws IOException undeclared; this keeps the catch clause valid
      if (false) throw (IOException) null;
      return FsPath.resolveInto(path, fsPath);
    }
    catch (IOException e) {
      // Resolution failures are wrapped together with the offending repository path.
      throw new InvalidFsPathException(fsPath, e);
    }
  }

  @Override
  public @NotNull FsPath toRepoPath(@NotNull Path documentPath) {
    // Fails if documentPath cannot be expressed relative to the root, for example when it lies
    // outside it.
    return Assertions.requireNotNull(PathConverter.relativize(path, documentPath));
  }

  @Override
  public @NotNull Path getRootPath() {
    return path;
  }

  @Override
  public String toString() {
    return path + DebugFlags.identityTag(this);
  }

  // normalize local repository path:
  //  remove trailing '/' or '\' if the result is still absolute
  private static Path normalize(final Path path) {
    String localPath = path.toString();
    // Only one trailing separator is stripped; "/a/b//" becomes "/a/b/".
    if (localPath.endsWith("/") || localPath.endsWith("\\")) {
      localPath = localPath.substring(0, localPath.length() - 1);
      Path pathWithoutSlash = PathUtils.toPath2(localPath);
      // Stripping is undone when the result is no longer absolute, so a root such as "/" stays as
      // given.
      if (pathWithoutSlash.isAbsolute()) {
        return pathWithoutSlash;
      }
    }

    return path;
  }

}
