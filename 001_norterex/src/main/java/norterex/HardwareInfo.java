package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The BIOS version, manufacturer and product name as read from the machine.
 */
final class HardwareInfo {
	@NotNull
	final String biosVersion;
	@NotNull
	final String manufacturer;
	@NotNull
	final String productName;

	/**
	 * None of the three values may be null; an unread value needs a non-null placeholder.
	 */
	HardwareInfo(@NotNull String biosVersion, @NotNull String manufacturer, @NotNull String productName) {
		this.biosVersion = biosVersion;
		this.manufacturer = manufacturer;
		this.productName = productName;
	}
}
