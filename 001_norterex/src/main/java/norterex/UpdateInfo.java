package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * What the update check needs to know about the running build.
 */
public interface UpdateInfo {
	/**
	 * Key under which the settings of this release are stored.
	 */
	@NotNull
	String getSettingsKey();

	/**
	 * The major version, for example "25.1"; a different value means a major upgrade.
	 */
	@NotNull
	String getDownloadUrl();

	/**
	 * True for builds outside the release channel.
	 */
	boolean isDownloadable();

	/**
	 * Release date of the running build.
	 */
	@NotNull
	Date getReleaseDate();

	/**
	 * Build number of the running build.
	 */
	int getBuildNumber();

	@NotNull
	String getFileName();
}
