/*
 * Callback that receives one tree entry's path bytes, optional object id and file mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EntryVisitor {
  public void visit(@NotNull byte[] name, @Nullable Sha1Digest id, @NotNull GitFileMode mode) throws GitException;
}
