/*
 * Adds a release date, version name, description and a validity test for each LicenseEvent on top
 * of update and expiry information.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseStatus extends UpdateInfo, Expirable
{
  @Nullable Date getReleaseDate2();

  @Nullable String getVersionName();

  @NotNull String getDescription2();

  boolean isValidFor(@NotNull LicenseEvent event);
}
