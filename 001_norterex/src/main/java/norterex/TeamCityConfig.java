/*
 * Settings holder for the TeamCity URL, project name and build configuration names. Instances come
 * only from fromSettings, which asserts a commercial license and returns null unless all three
 * values are set.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TeamCity connection settings read from the norterex.teamcity section.
 */
public class TeamCityConfig
{
  @NotNull
  private final ResourceUri url;

  @NotNull
  private final String project;

  @NotNull
  private final List buildConfigurations;

  @Nullable
  public static TeamCityConfig fromSettings(@NotNull Config settings, @NotNull HasLicenseType licenseType)
  {
    Assertions.assertTrue(licenseType.getType().isCommercial());
    String url = settings.getValue("norterex", "teamcity", "url");
    String project = settings.getValue("norterex", "teamcity", "project");
    String buildConfigurations = settings.getValue("norterex", "teamcity", "buildConfigurations");
    if (url == null || project == null || buildConfigurations == null)
      return null;

    // The comma-separated value is split and each name trimmed, so "Build, Test" gives [Build,
    // Test]. List.copyOf makes the list unmodifiable.
    List<String> buildConfigurationList = List.copyOf(StringUtils.split(buildConfigurations, ",", false).stream()
                                                                                .map(it -> it.trim())
                                                                                .collect(Collectors.toList()));
    // An unparseable URL would surface from ResourceUri.parse here, after the null checks have
    // passed.
    return new TeamCityConfig(ResourceUri.parse(url), project, buildConfigurationList);
  }

  private TeamCityConfig(@NotNull ResourceUri url, @NotNull String project, @NotNull List buildConfigurations)
  {
    this.url = url;
    this.project = project;
    this.buildConfigurations = buildConfigurations;
  }

  @NotNull
  public ResourceUri getUrl()
  {
    return this.url;
  }

  @NotNull
  public String getProject()
  {
    return this.project;
  }

  @NotNull
  public List getBuildConfigurations()
  {
    return this.buildConfigurations;
  }
}
