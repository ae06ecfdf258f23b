package norterex;

import java.util.Arrays;

/**
 * Splits a path at its last '/'. The byte 47 is '/'.
 */
public class PathParts {
  private static final boolean checkEnabled = DebugFlags.isExpensiveCheckEnabled();
  private final byte[] empty = new byte[0];
  public byte[] parent;
  public byte[] name;

  public void split(byte[] pathStr, int start, int length) {
    // Paths must be relative, so a leading '/' is rejected.
    Assertions.assertTrue(pathStr.length == 0 || pathStr[0] != 47);

    for (int i = start + length - 1; i >= start; --i) {
      if (pathStr[i] == 47) {
        this.parent = Arrays.copyOfRange(pathStr, start, i);
        // The name runs to start + length, not to the end of the array.
        this.name = Arrays.copyOfRange(pathStr, i + 1, start + length);
        return;
      }
    }

    // With no slash, the whole range becomes the name and the parent is shared empty bytes.
    this.parent = this.empty;
    this.name = start == 0 && length == pathStr.length ? pathStr : Arrays.copyOfRange(pathStr, start, start + length);
    Assertions.assertTrue(this.parent.length == 0 || this.parent[this.parent.length - 1] != 47);
  }

  int indexOfSlash(int start) {
    for (int i = start; i < this.parent.length; ++i) {
      if (this.parent[i] == 47) {
        return i;
      }
    }
    return -1;
  }

  void setParent(byte[] parent) {
    // Only in expensive-check mode: the replacement must have the same contents, so the parent
    // array can be swapped for a shared instance.
    if (checkEnabled) {
      Assertions.assertTrue(Arrays.equals(parent, this.parent));
    }
    this.parent = parent;
  }
}
