/*
 * Compares the commit a branch points to in the given repository with the id recorded for it in
 * the held repository; a missing record or a lookup failure counts as no divergence.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class BranchDivergenceChecker {

  private final Repository4 repository;

  BranchDivergenceChecker(@NotNull Repository4 repository) {
    this.repository = repository;
  }

  public boolean hasDiverged(@NotNull CommitRef3 branch, @NotNull Repository6 currentRepository) {
    try {
      Sha1Digest currentSha1 = currentRepository.requireCommit(branch);
      Sha1Digest prevSha1 = repository.findId(branch);
      return prevSha1 != null && !Objects.equals(prevSha1, currentSha1);
    } catch (GitException ex) {
      return false;
    }
  }
}
