/*
 * Contract that exposes a product id, a RegistrationLinks status and license summary lookup.
 */
package norterex;

public interface LicenseProvider {
	String getProductId();
	RegistrationLinks getStatus();
	LicenseSummary lookup(LicenseInfo2 info);
}
