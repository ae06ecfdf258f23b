/*
 * Holds three process-wide values that init sets and the static getters return. Every getter reads
 * what init stored, so init must run before any of them is called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AppInfo {
  private static LicenseStatus app;
  private static Logger2 log;
  private static String name;

  public static void init(@NotNull final LicenseStatus app, @NotNull final Logger2 log, @NotNull final String name) {
    AppInfo.app = app;
    AppInfo.log = log;
    AppInfo.name = name;
  }

  public static int getPort() {
    return app.getBuildNumber();
  }

  @NotNull
  public static String getDisplayName() {
    return app.getDownloadUrl();
  }

  @NotNull
  public static Logger2 getLogger() {
    return log;
  }

  @NotNull
  public static String getName() {
    return name;
  }
}
