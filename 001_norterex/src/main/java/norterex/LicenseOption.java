package norterex;

/**
 * A way to license the program that the setup offers.
 */
interface LicenseOption {
	/**
	 * The title the setup shows for registering this way.
	 */
	String getRegisterTitle();
}
