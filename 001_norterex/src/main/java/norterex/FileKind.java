package norterex;

/**
 * Kind of a file system entry.
 *
 * @see FileSystemUtil#detectKind(java.nio.file.Path)
 */
public enum FileKind {
  /**
   * NONE means nothing exists at the path. UNKNOWN covers a null path, special files and
   * unresolvable invalid paths.
   */
  DIR, FILE, SYMLINK, NONE, UNKNOWN
}
