/*
 * Builds a web link to a commit on the hosting service that serves the repository. The service is
 * detected from the repository, a single provider entry is then resolved for the matches, and the
 * builder for that service creates the link.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitUrlProvider implements UrlResolver {
   @NotNull
   private final ServiceLocator repository;

   public CommitUrlProvider(@NotNull ServiceLocator repository) {
      this.repository = repository;
   }

   @Override
   @Nullable
   public String getCommitUrl(@NotNull RepositoryInfo repo, @NotNull CommitNode node, @NotNull Set options) {
      Sha1Digest commitId = node.getCommitId();
      if (commitId == null) {
         return null;
      } else {
         Pair<HostingService, RepositoryMatches> service = (new HostingDetector(this.repository)).detect(SourceSelection.fromProvider(repo));
         if (service == null) {
            return null;
         } else {
            HostingService matches = service.first;
            ProviderEntry info = ProviderResolver.findSingleProvider(service.second, this.repository);
            if (info == null) {
               return null;
            } else if (matches == HostingService.github) {
               return GitHubHost.createCommitLink(info, commitId).toString();
            } else if (matches == HostingService.gitlab) {
               return GitLabProvider.buildCommitUrl(info, commitId).toString();
            } else if (matches == HostingService.bitbucket) {
               return BitbucketProvider.getCommitFile(info, commitId).toString();
            } else if (matches == HostingService.azure) {
               return AzureDevOpsService.createCommitLink(info, commitId).toString();
            } else if (matches == HostingService.stasha) {
               return BitbucketServerProvider.commitUrl(info, commitId).toString();
            } else {
               throw new BugException();
            }
         }
      }
   }
}
