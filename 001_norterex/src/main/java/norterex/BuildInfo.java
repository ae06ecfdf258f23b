/*
 * Holds, in final fields, the build number, the build date and an optional display version read
 * from build properties. Only code in this package can construct it.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildInfo
{
  private final int buildNumber;
  private final Date buildDate;
  private final String displayVersion;

  BuildInfo(int buildNumber, @NotNull Date buildDate, @Nullable String displayVersion)
  {
    this.buildNumber = buildNumber;
    this.buildDate = buildDate;
    this.displayVersion = displayVersion;
  }

  public int getBuildNumber()
  {
    return this.buildNumber;
  }

  @NotNull
  public Date getBuildDate()
  {
    return this.buildDate;
  }

  @Nullable
  public String getDisplayVersion()
  {
    return this.displayVersion;
  }
}
