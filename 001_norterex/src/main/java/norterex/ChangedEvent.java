/*
 * Pairs a repository location with a ref name and derives everything else from them on demand: the
 * file path through the location's toPath, the name text and the relative name through the ref
 * name. The static factories wrap a root path in a new FilePath for each context they build.
 * equals and hashCode throw BugException, so instances cannot be compared by value or put into
 * hash-based collections; SelectionInfo keys contexts by a path string.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * A basic implementation of the {@link TaskContext TaskContext} interface.
 */
public final class ChangedEvent implements TaskContext {
  private final @NotNull RepoPaths location;
  private final @NotNull FsPath refName;




  public static TaskContext create(Path rootPath, FsPath refName) {
    RepoPaths location = new FilePath(rootPath);
    return new ChangedEvent(location, refName);
  }

  public static List<TaskContext> createAll(Path rootPath, List<FsPath> refNames) {
    // Each event gets its own FilePath for the same root.
    return refNames.stream().map(refName -> new ChangedEvent(new FilePath(rootPath), refName)).collect(Collectors.toList());
  }

  /**
   * Builds a context at FsPath.ROOT whose location is rooted at the given context's resolved path;
   * an InvalidFsPathException from that path is rethrown as BugException.
   */
  public static TaskContext getPathOrNull(TaskContext ref) {
    try {
      return new ChangedEvent(
          new FilePath(ref.getPath()), FsPath.ROOT);

    } catch (InvalidFsPathException e) {
      throw new BugException(e);
    }
  }

  /**
   * Duplicate names collapse, so the set can be smaller than the input collection.
   */
  public static Set<FsPath> collectRefNames(Collection<TaskContext> refs) {
    Set<FsPath> refsByName = new HashSet<>(refs.size());
    for (TaskContext ref : refs) {
      refsByName.add(ref.getRefName());
    }
    return refsByName;
  }




  public ChangedEvent(final @NotNull RepoPaths location, final @NotNull FsPath refName) {
    this.location = location;
    this.refName = refName;
  }

  @Override
  public @NotNull RepoPaths getLocation() {
    return this.location;
  }

  @Override
  public @NotNull Path getPath() throws InvalidFsPathException {
    return this.location.toPath(this.refName);
  }

  @Override
  public @NotNull FsPath getRefName() {
    return this.refName;
  }

  @Override
  public @NotNull String getRefNameText() {
    return this.refName.getName();
  }

  @Override
  public @NotNull String getCanonicalName() {
    return PathConverter.toRelativePath(this.refName);
  }

  @Override
  public boolean equals(Object other) {
    throw new BugException();
  }

  @Override
  public int hashCode() {
    throw new BugException();
  }

  @Override
  public String toString() {
    return "[" + this.location + "] " + this.refName;
  }
}
