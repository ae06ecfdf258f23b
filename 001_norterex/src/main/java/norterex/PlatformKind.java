package norterex;

/**
 * The operating system families the platform detection knows.
 */
public enum PlatformKind {
	/**
	 * Only windows reads the region from the registry in PlatformDetector; all others use the
	 * default locale.
	 */
	windows,
	osx,
	linux,
	other
}
