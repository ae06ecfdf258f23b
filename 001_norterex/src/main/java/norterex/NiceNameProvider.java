/*
 * Looks up an optional display name for a commit in a repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NiceNameProvider {

  @Nullable
  String getNiceName(@NotNull RepoPaths repository, @NotNull Sha1Digest commitId);
}
