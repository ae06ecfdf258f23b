/*
 * Connects a BooleanDispatcher to OptionHandler2: resetCache calls onEnabled, and
 * getValueSynchronized calls onDisabled.
 */
package norterex;

class DelegatingCallback extends OptionHandler2
{
	final BooleanDispatcher callback;

	DelegatingCallback(final BooleanDispatcher callback)
	{
		this.callback = callback;
	}

	@Override
	protected void resetCache()
	{
		callback.onEnabled();
	}

	@Override
	protected void getValueSynchronized()
	{
		callback.onDisabled();
	}
}
