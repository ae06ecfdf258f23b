/*
 * Matches a repository only when its current branch is a git-flow feature or hotfix branch under
 * that repository's config.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultChangeFilter implements ChangeFilter2 {
   DefaultChangeFilter() {
   }

   @Override
   public boolean matches(@NotNull Repository6 repository) throws RepositoryException {
      // The repository's file system is passed as the config context, which matchesRef accepts but
      // never reads.
      return this.matchesRef(repository.getCurrentBranch(), repository.getConfig(), repository.getFileSystem());
   }

   @Override
   public boolean matchesRef(@Nullable CommitRef3 branch, @Nullable Config config, ConfigContext context) {
      if (config != null && branch != null) {
         GitFlowConfig gitFlow = GitFlowConfig.fromConfig(config);
         return gitFlow == null ? false : gitFlow.isFeature(branch) || gitFlow.isHotfix(branch);
      } else {
         return false;
      }
   }
}
