/*
 * Routes each message through a BugIdLinkifier when settings were given, and otherwise straight to
 * the destination sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChainedDispatcher implements MessageDispatcher
{
	private final LinkifierSink listener = new CallbackForwarder(this);
	private final BugIdLinkifier channel;
	ValueSink callback;


	public ChainedDispatcher (@Nullable Settings settings)
	{
		this.channel = settings != null ? new BugIdLinkifier(settings) : null;
	}


	@Override
	public void dispatch (@NotNull String message, @NotNull ValueSink dst)
	{
		// This has to be set before linkify runs, because the forwarder reads this field; each
		// call overwrites it with the newest sink.
		this.callback = dst;
		if (channel != null)
			channel.linkify(message, listener);
		else
			dst.getLogger(message);
	}
}
