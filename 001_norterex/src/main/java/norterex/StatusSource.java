/*
 * Fetches check results for branch heads and pull request tips in one call, and names its
 * repository.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface StatusSource {
  @NotNull Pair fetch(@NotNull Set heads, @NotNull Set labels, @NotNull Defaults defaults)
      throws GitException;

  @NotNull ResourceUri getRepository();
}
