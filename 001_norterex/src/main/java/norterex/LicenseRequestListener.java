package norterex;

/**
 * Notified when a license request completes.
 */
public interface LicenseRequestListener
{
	/**
	 * Called if getting/sending the license was successful.
	 */
	public abstract void onSuccess();

	/**
	 * Called if getting/sending the license failed at any point.
	 */
	public abstract void onFailure();
}
