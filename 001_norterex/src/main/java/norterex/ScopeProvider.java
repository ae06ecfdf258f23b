/*
 * Provides rename-detection settings and an active flag; create rejects null with
 * IllegalArgumentException and otherwise wraps the settings in a StatusSettingsProvider.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface ScopeProvider
{
  @NotNull
  public abstract RenameDetectionSettings getScope();

  public abstract boolean isActive();

  public static ScopeProvider create(@NotNull RenameDetectionSettings rrd)
{
    if (rrd == null) {
		nullCheckFailed(0);
	}
    return new StatusSettingsProvider(rrd);
  }

  private static void nullCheckFailed(int code)
{
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
