/*
 * Maps git tree-entry modes onto a fixed set of kinds, whether they arrive as raw octal bits or as
 * JGit FileMode constants, and prints each kind as its octal bits.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

public enum GitFileMode {
  REGULAR_FILE(0100644),
  EXECUTABLE_FILE(0100755),
  TREE(0040000),
  GITLINK(0160000),
  SYMLINK(0120000),
  MISSING(0);

  private static final Logger2 LOG = Log.getLogger("norterex.core.filemode");

  public static @NotNull GitFileMode fromRawMode(int rawMode) {
    // Keeps only the object-type bits. For example, 0100755 & 0170000 = 0100000 is a regular file,
    // and 0100755 & 0111 = 0111 is nonzero, so the result is EXECUTABLE_FILE, while 0100644 gives
    // REGULAR_FILE. A raw 0 matches no branch, so MISSING is never returned here.
    var t = rawMode & 0170000;
    if (t == 0100000) {
      return (rawMode & 0111) != 0 ? EXECUTABLE_FILE : REGULAR_FILE;
    }
    else if (t == 0040000) {
      return TREE;
    }
    else if (t == 0160000) {
      return GITLINK;
    }
    else if (t == 0120000) {
      return SYMLINK;
    }
    else {
      throw new BugException(String.valueOf(rawMode));
    }
  }

  public static @NotNull GitFileMode fromFileMode(@NotNull FileMode fileMode) {
    if (fileMode == FileMode.REGULAR_FILE) {
      return REGULAR_FILE;
    }
    else if (fileMode == FileMode.EXECUTABLE_FILE) {
      return EXECUTABLE_FILE;
    }
    else if (fileMode == FileMode.TREE) {
      return TREE;
    }
    else if (fileMode == FileMode.GITLINK) {
      return GITLINK;
    }
    else if (fileMode == FileMode.SYMLINK) {
      return SYMLINK;
    }
    else if (fileMode == FileMode.MISSING) {
      return MISSING;
    }
    else {
      // Any other FileMode is logged and treated as a regular file instead of failing.
      int bits = fileMode.getBits();
      LOG.error("Invalid file-mode bits '" + bits + "' encountered.");
      return REGULAR_FILE;
    }
  }

  public static boolean isFile(GitFileMode mode) {
    return mode == REGULAR_FILE || mode == EXECUTABLE_FILE;
  }

  private final int bits;

  GitFileMode(int bits) {
    this.bits = bits;
  }

  @Override
  public String toString() {
    return Integer.toOctalString(bits);
  }

  public int getBits() {
    return bits;
  }
}
