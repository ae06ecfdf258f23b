/*
 * Reads the Jenkins server URL and the comma-separated freestyle and multibranch job lists from
 * the norterex jenkins config section into an immutable value. fromSettings asserts a commercial
 * license and returns null when the URL is absent or neither job list is set.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container class containing information for a specific configured jenkins
 * server entry.
 */
public class JenkinsConfig {

  /**
   * The server URL of the jenkins server.
   */
  @NotNull
  private final ResourceUri serverUrl;

  /**
   * The configured free style projects.
   */
  @NotNull
  private final List freeStyleJobs;

  /**
   * The configured multibranch pipelines.
   */
  @NotNull
  private final List multiBranchJobs;

  @Nullable
  public static JenkinsConfig fromSettings(@NotNull final Config config, @NotNull final HasLicenseType licenseType) {
    Assertions.assertTrue(licenseType.getType().isCommercial());

    final String serverUrl = config.getValue("norterex", "jenkins", "url");
    final String freeStyleJobs = config.getValue("norterex", "jenkins", "freeStyleProjects");
    final String multiBranchPipelines = config.getValue("norterex", "jenkins", "multiBranchPipelines");

    // One job list is enough, and the missing one is treated as empty text.
    if (serverUrl == null || (freeStyleJobs == null && multiBranchPipelines == null)) {
      return null;
    }

    // Names are split on commas and trimmed, so "a, b" yields a and b.
    final List<String> freeStyleJobsList = StringUtils.split(StringUtils.nullToEmpty(freeStyleJobs), ",", false)
        .stream()
        .map(String::trim)
        .collect(Collectors.toList());
    final List<String> multiBranchPipelinesList = StringUtils.split(StringUtils.nullToEmpty(multiBranchPipelines), ",", false)
        .stream()
        .map(String::trim)
        .collect(Collectors.toList());

    // List.copyOf makes the stored lists unmodifiable, so callers of the getters cannot change
    // them.
    return new JenkinsConfig(ResourceUri.parse(serverUrl), List.copyOf(freeStyleJobsList), List.copyOf(multiBranchPipelinesList));
  }

  private JenkinsConfig(@NotNull final ResourceUri serverUrl, @NotNull final List freeStyleJobs, @NotNull final List multiBranchJobs) {
    this.serverUrl = serverUrl;
    this.freeStyleJobs = freeStyleJobs;
    this.multiBranchJobs = multiBranchJobs;
  }

  @NotNull
  public ResourceUri getServerUrl() {
    return this.serverUrl;
  }

  @NotNull
  public List getFreeStyleJobs() {
    return this.freeStyleJobs;
  }

  @NotNull
  public List getMultiBranchJobs() {
    return this.multiBranchJobs;
  }
}
