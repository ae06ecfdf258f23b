package norterex;

/**
 * Provides access to the corresponding {@link LicenseType}.
 */
public interface HasLicenseType {
	/**
	 * The type this object belongs to.
	 */
	LicenseType getType();
}
