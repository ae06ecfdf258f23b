package norterex;

/**
 * Helper that translates {@code LicenseRequestListener} notifications to {@code RequestLicenseDialog} UI actions.
 */
class RequestLicenseListenerAdapter implements LicenseRequestListener
{
	final RequestLicenseDialog owner;

	RequestLicenseListenerAdapter(RequestLicenseDialog dialog)
	{
		owner = dialog;
	}

	@Override
	public void onSuccess()
	{
		// Success and failure both close with code 2, since the outcome message has already been
		// shown by the task.
		owner.close(2);
	}

	@Override
	public void onFailure()
	{
		owner.close(2);
	}
}
