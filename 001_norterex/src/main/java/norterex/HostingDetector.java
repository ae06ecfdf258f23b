package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostingDetector {
  private final ServiceLocator config;

  public HostingDetector(@NotNull ServiceLocator config) {
    this.config = config;
  }

  /**
   * Returns the hosting service that the remote repository is located on (if any).
   *
   * @param source the source repository
   * @return the found service, if one exists; otherwise, {@code null}
   */
  @Nullable
  public Pair detect(@NotNull SourceSelection source) {
    // Checked in a fixed order and the first match wins, so a source that more than one check
    // accepts is reported as the earliest one.
    GitHubConfiguration github = GitHubHost.createAccount(source, config);

    if (github != null) {
      return new Pair(HostingService.github, github);
    }

    GitLabConfiguration gitlab = GitLabProvider.createAccount(source, config);
    if (gitlab != null) {
      return new Pair(HostingService.gitlab, gitlab);
    }

    BitbucketConfig bbconfig = BitbucketProvider.findConfiguration(source, config);
    if (bbconfig != null) {
      return new Pair(HostingService.bitbucket, bbconfig);
    }

    AzureDevOpsConfig adoconfig = AzureDevOpsService.findConfiguration(source, config);
    if (adoconfig != null) {
      return new Pair(HostingService.azure, adoconfig);
    }

    SiteConfigurations stashConfig = BitbucketServerProvider.findConfiguration(source, config);
    if (stashConfig != null) {
      return new Pair(HostingService.stasha, stashConfig);
    }

    // Null when none of the five checks recognises the source.
    return null;
  }
}
