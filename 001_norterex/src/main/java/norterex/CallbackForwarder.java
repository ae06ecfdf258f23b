/*
 * Relays linkifier output to the sink that the owning ChainedDispatcher stored for the current
 * dispatch: plain text goes to getLogger, and text with detail goes to setPair.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CallbackForwarder implements LinkifierSink
{
	final ChainedDispatcher owner;


	CallbackForwarder (ChainedDispatcher owner)
	{
		this.owner = owner;
	}


	@Override
	public void show (@NotNull String plainMessage)
	{
		owner.callback.getLogger(plainMessage);
	}

	@Override
	public void showWithAction (@NotNull String plainMessage, @NotNull String detailedMessage)
	{
		owner.callback.setPair(plainMessage, detailedMessage);
	}
}
