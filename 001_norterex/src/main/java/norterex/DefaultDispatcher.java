package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the message unchanged to the sink.
 */
class DefaultDispatcher implements Dispatcher2
{
	@Override
	public void dispatch (@NotNull String message, @NotNull ValueSink dst)
	{
		dst.getLogger(message);
	}
}
