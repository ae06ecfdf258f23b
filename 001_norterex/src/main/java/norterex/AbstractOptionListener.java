/*
 * Dispatches option codes to the two subclass hooks: 8 calls resetCache, 4 calls onCancel, and any
 * other code is ignored.
 */
package norterex;

public abstract class AbstractOptionListener implements OptionHandler
{
	protected abstract void resetCache();

	protected abstract void onCancel();

	protected AbstractOptionListener()
	{
	}

	@Override
	public void handleOption(int option)
	{
		if (option == 8)
		{
			resetCache();
		}
		else if (option == 4)
		{
			onCancel();
		}
	}
}
