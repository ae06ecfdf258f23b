/*
 * Wraps a file path that belongs to a repository entry as a tab item. It carries a display path
 * that is built on demand, a modified flag and an optional cached ResourceUri. The two factories
 * differ in one way: forRepository marks the ref as a root and shows only the repository name,
 * while forRelativePath shows "name/relative" and leaves root null, so isRoot reports false.
 * Equality and hashing are Object identity, so two refs to the same path stay distinct.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathRef implements TabItem {
  @NotNull
  private final Path path;
  @NotNull
  private final Supplier pathSupplier;
  @Nullable
  private final RepositoryListEntry root;
  @NotNull
  private final RepositoryListEntry repository;
  @Nullable
  private ResourceUri cachedInfo;
  private boolean modified;

  public static PathRef forRepository(@NotNull Path path, @NotNull RepositoryListEntry repository) {
    // The supplier calls getName() on every get, so getFullPath always shows the repository's
    // current name.
    return new PathRef(path, () -> repository.getName(), repository, repository);
  }

  public static PathRef forRelativePath(@NotNull Path path, @NotNull RepositoryListEntry repository) {
    // The relative part is computed once here; only the name is read lazily. For example,
    // repository /r and path /r/src/A.java give "src/A.java", and backslash separators are turned
    // into '/'.
    String relative = repository.getAbsolutePath().relativize(path).toString().replace(File.separatorChar, '/');
    return new PathRef(path, () -> repository.getName() + "/" + relative, null, repository);
  }

  private PathRef(@NotNull Path path, @NotNull Supplier fullPath, @Nullable RepositoryListEntry root, @NotNull RepositoryListEntry repository) {
    this.path = path;
    this.pathSupplier = fullPath;
    this.root = root;
    this.repository = repository;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  @Override
  public String toString() {
    return path.toString();
  }

  public boolean isRoot() {
    return root != null;
  }

  @NotNull
  public Path getPath() {
    Path path = this.path;
    return path;
  }

  public String getFullPath() {
    return (String) pathSupplier.get();
  }

  @Nullable
  public RepositoryListEntry getRootRepository() {
    return root;
  }

  @NotNull
  public RepositoryListEntry getRepository() {
    RepositoryListEntry repository = this.repository;
    return repository;
  }

  public boolean isModified() {
    return modified;
  }

  /**
   * Returns true only when the flag actually changes, so repeating the current value returns false
   * and leaves the state untouched.
   */
  public boolean setModified(boolean modified) {
    if (modified == this.modified) {
      return false;
    }
    this.modified = modified;
    return true;
  }

  @Nullable
  public ResourceUri getCache() {
    return cachedInfo;
  }

  /**
   * Passing null clears the cache.
   */
  public void setCache(@Nullable ResourceUri cache) {
    cachedInfo = cache;
  }
}
