/*
 * Callbacks an update check consults to decide whether to run and how to react to a newer build.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface UpdateCheckHandler {
  boolean isCheckRequired();

  boolean isDueSince(@NotNull String prevBuild, @NotNull Date prevTime);

  boolean handleAvailable(@NotNull String build, @NotNull String version, int buildNumber, @NotNull TextSink messageSink);
}
