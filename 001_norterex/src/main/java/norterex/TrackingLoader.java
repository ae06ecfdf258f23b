package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * InputStreamSource wrapper that flags its owning pair as loaded before delegating.
 */
class TrackingLoader implements InputStreamSource {
	final InputStreamSource delegate;
	final FileSourcePair owner;

	TrackingLoader(FileSourcePair owner, InputStreamSource delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public Object consumeWith(@NotNull StreamConsumer consumer) throws IOException {
		// Set before delegating, so the pair counts as loaded even if the read then throws.
		owner.loaded = true;
		return delegate.consumeWith(consumer);
	}
}
