/*
 * Maps a repository, a commit and a set of refs to a commit URL, or to null; EMPTY returns null
 * for every input.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UrlResolver {
  UrlResolver EMPTY = (w, ip, set) -> {return null;};

  @Nullable
  String getCommitUrl(@NotNull RepositoryInfo repository, @NotNull CommitNode commit, @NotNull Set refs);
}
