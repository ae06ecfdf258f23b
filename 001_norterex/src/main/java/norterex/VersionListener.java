/*
 * Callback that receives the current version, the required version and a build number.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface VersionListener {
	public abstract void notifyVersionUpgradeRequired(@NotNull String currentVersion, @NotNull String requiredVersion, int buildNumber);
}
