package bootloader;

/**
 * The flag is fixed once, at class load, from the class's own name.
 */
public class BootFlags {
	/**
	 * Debug builds rename this class; release builds keep its name.
	 */
	private static final boolean debugBuild = BootFlags.class.getName().endsWith(".QDebugUtils");

	/**
	 * The default of the boot flags: on in release builds, off in debug builds.
	 */
	public static boolean defaultValue() {
		return !debugBuild;
	}
}
