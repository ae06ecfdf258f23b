/*
 * Sends a message to a sink; defaultDispatcher is a shared instance that forwards the message
 * unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MessageDispatcher
{
	MessageDispatcher defaultDispatcher = new DefaultDispatcher();


	void dispatch (@NotNull String message, @NotNull ValueSink dst);
}
