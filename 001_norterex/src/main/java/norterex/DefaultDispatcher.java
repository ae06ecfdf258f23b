/*
 * Passes each message unchanged to the sink's getLogger, with no linkifying.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DefaultDispatcher implements MessageDispatcher
{
	@Override
	public void dispatch (@NotNull String message, @NotNull ValueSink dst)
	{
		dst.getLogger(message);
	}
}
