/*
 * Forwards each logging level to the wrapped value sink: trace goes to getLogger, debug and info
 * both go to setPath, and warn goes to setMessage.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DelegatingSink implements MessageSink {

	final ValueSink delegate;

	DelegatingSink(HighlightRenderer renderer, ValueSink sink) {
		delegate = sink;
	}

	@Override
	public void trace(@NotNull String message) {
		delegate.getLogger(message);
	}

	@Override
	public void debug(@NotNull String message) {
		delegate.setPath(message);
	}

	@Override
	public void info(@NotNull String message) {
		delegate.setPath(message);
	}

	@Override
	public void warn(@NotNull String message) {
		delegate.setMessage(message);
	}
}
