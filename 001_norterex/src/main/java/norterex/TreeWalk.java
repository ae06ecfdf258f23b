/*
 * A cursor over paths merged from several trees: next() moves to the following path, and the
 * index-taking methods report each tree's entry there, for indexes below getSubtreeCount().
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeWalk {
  public boolean next() throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException;

  public byte[] getPathBytes();

  public String getPathName();

  @NotNull
  public FsPath resolvePath(PathDecoder pathDecoder);

  @Nullable
  public Sha1Digest getObjectId(int index);

  public int getSubtreeCount();

  @NotNull
  public GitFileMode getMode(int index);

  public boolean isSameEntry(int index1, int index2);
}
