package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The license file of NorteRex in the settings directory.
 */
public final class LicenseValidator extends FileBasedLicense {
	public LicenseValidator(@NotNull AppPaths appPaths, @NotNull NorteRexBuild build) {
		super(appPaths.getDefaultSettingsDir(), "license", build);
		setTargetDirectory(appPaths.getSettingsPath());
	}

	/**
	 * Whether the license is a professional one which has not ended.
	 */
	public static boolean isValidProfessional(@Nullable LicenseInfo2 license) {
		// Checked against the current time on every call, so the answer can change while the
		// program runs.
		return license != null && license.getType() == LicenseType.professional && !isExpiredAt(license, new Date());
	}
}
