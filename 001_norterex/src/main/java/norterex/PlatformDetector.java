package norterex;

import java.util.Locale;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds out the region the operating system is configured for: on Windows the location of the
 * user's region settings, elsewhere the country of the default locale.
 */
public final class PlatformDetector {
	private PlatformDetector() {
	}

	@NotNull
	public static PlatformInfo detect(@NotNull PlatformKind kind) {
		return new PlatformInfo(kind == PlatformKind.windows ? readWindowsRegion() : readLocaleRegion());
	}

	@Nullable
	private static String readWindowsRegion() {
		try {
			// The Geo Name value of the user's region settings; a missing key or value throws
			// Win32Exception, which falls back to the locale.
			return Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, "Control Panel\\International\\Geo", "Name");
		} catch (Win32Exception e) {
			return readLocaleRegion();
		}
	}

	@Nullable
	private static String readLocaleRegion() {
		String country = Locale.getDefault().getCountry();
		// An empty country means the locale names no region; null marks the region as unknown.
		return country.isEmpty() ? null : country;
	}
}
