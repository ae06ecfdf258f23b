package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The region the operating system is configured for, as far as it could be found out.
 */
public final class PlatformInfo {
	@Nullable
	private final String region;

	PlatformInfo(@Nullable String region) {
		this.region = region;
	}

	/**
	 * Whether the region could be determined.
	 */
	public boolean isAvailable() {
		return region != null;
	}

	public boolean isChinaRegion() {
		// Case-insensitive; a null region gives false.
		return "CN".equalsIgnoreCase(region);
	}
}
