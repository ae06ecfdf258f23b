/*
 * Holds a path both as separate parent and name bytes and as an FsPath; SplitPathOrder and
 * SplitPathIterator compare the byte parts directly. toFsPath rebuilds the full path from the
 * bytes.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class SplitPath {
  @NotNull
  protected final byte[] parent;
  @NotNull
  protected final byte[] name;
  @NotNull
  protected final FsPath path;

  /**
   * Returns a copy, so callers cannot change the stored bytes.
   */
  public static byte[] copyParent(@NotNull SplitPath self) {
    return Arrays.copyOf(self.parent, self.parent.length);
  }

  public static byte[] copyName(@NotNull SplitPath self) {
    return Arrays.copyOf(self.name, self.name.length);
  }

  /**
   * The arrays are stored as passed, not copied, so callers must not modify them afterwards.
   */
  protected SplitPath(@NotNull byte[] parent, @NotNull byte[] name, @NotNull FsPath path) {
    this.parent = parent;
    this.name = name;
    this.path = path;
  }

  @Override
  public String toString() {
    return this.path.toString();
  }

  @NotNull
  public final FsPath getPath() {
    return this.path;
  }

  public FsPath toFsPath(PathDecoderImpl pathDecoder) {
    if (this.parent.length == 0) {
      // An empty parent with an empty name is the root; an empty parent alone decodes just the
      // name.
      return this.name.length == 0 ? FsPath.ROOT : pathDecoder.decode(this.name, this.name.length);
    } else {
      // Example: parent a/b and name c give the 5 bytes a/b/c.
      byte[] path = new byte[this.parent.length + 1 + this.name.length];
      System.arraycopy(this.parent, 0, path, 0, this.parent.length);
      path[this.parent.length] = '/';
      System.arraycopy(this.name, 0, path, this.parent.length + 1, this.name.length);
      return pathDecoder.decode(path, path.length);
    }
  }
}
