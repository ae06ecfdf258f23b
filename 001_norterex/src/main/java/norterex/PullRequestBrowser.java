/*
 * Opens the GitHub compare page used to start a pull request in the system browser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestBrowser {

   public static void openCompareUrl(@NotNull CommitRef3 localRef, @Nullable CommitRef3 remoteRef, @NotNull GitHubRepository repository, @NotNull GitHubSite gitHub) {
      // Both refs must be branches, though the remote one may be absent.
      Assertions.assertTrue(remoteRef == null || remoteRef.isBranch());
      Assertions.assertTrue(localRef.isBranch());
      ResourceUri repoUrl = ResourceUri.append(GitHubSite.getRootUrl(gitHub), FsPath.fromPath(repository.getName()));
      StringBuilder url = new StringBuilder();
      url.append(repoUrl.toString());
      url.append("/compare/");
      // Example: remote main and local feature give repo/compare/main...feature?expand=1. Without
      // a remote ref, only the local branch follows /compare/.
      if (remoteRef != null) {
         url.append(remoteRef.getNameWithoutRemote());
         url.append("...");
      }
      url.append(localRef.getNameWithoutRemote());
      url.append("?expand=1");
      BrowserLauncher.open(url.toString());
   }
}
