/*
 * Worktree file with a digest and a type, plus helpers that pass null through.
 */
package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorktreeEntry
{
  @NotNull Sha1Digest getEntry();
  @NotNull GitFileMode getType();

  @Nullable
  @Contract("!null -> !null")
  static GitFileMode typeOf(@Nullable WorktreeEntry file)
  {
    return file != null ? file.getType() : null;
  }

  @Nullable
  static Sha1Digest entryOf(@Nullable WorktreeEntry file)
  {
    return file != null ? file.getEntry() : null;
  }
}
