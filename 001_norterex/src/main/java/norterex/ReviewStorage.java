package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReviewStorage {
  
  @NotNull
  private final GitExecutableSettings repository;
  
  public ReviewStorage(@NotNull final GitExecutableSettings repository) {
    this.repository = repository;
  }
  
  /**
   * Whether the given directory points to the directory of a git repository.
   */
  public boolean isRepository(@NotNull final Path dir) {
    return Repository6.isRepository(dir);
  }
  
  /**
   * Returns the non-default worktrees for a given git dir, or an empty set, if the git dir cannot be retrieved.
   */
  public Set<Path> loadEntries(@NotNull final Path gitDir) {
    try {
      final LinkedWorktrees worktrees = LinkedWorktrees.open(gitDir, GitExecutable.getConfig(repository.getExecutable()));
      // A null result from open also yields the empty set below.
      if (worktrees != null) {
        return worktrees.getWorkDirs();
      }
    } catch (GitException gE) {
      // not a problem
    }
    return Collections.emptySet();
  }
  
}
