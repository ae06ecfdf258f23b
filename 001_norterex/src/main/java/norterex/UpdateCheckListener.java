/*
 * Receiver of update-check events. isEnabled and isCheckDue decide whether a check runs; later
 * calls report the current build, progress, an available update, or an issue tied to a preference
 * key.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface UpdateCheckListener extends VersionListener {
  boolean isEnabled();

  boolean isCheckDue(@NotNull String fullVersion, @NotNull Date checkDate);

  void notifyBuild(@NotNull String version, int buildNumber);

  void notifyProgress(@NotNull String message, int value, int maximum);

  void notifyUpdateAvailable(@NotNull String version, @NotNull String description, int buildNumber, boolean isSnapshot);

  void notifyIssue(@NotNull UpdateIssue issue, @NotNull String preferenceKey, @NotNull String details);
}
