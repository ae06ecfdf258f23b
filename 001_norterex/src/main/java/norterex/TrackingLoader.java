package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * ContentSource wrapper that flags its owning pair as loaded before delegating.
 */
class TrackingLoader implements ContentSource {
	final ContentSource delegate;
	final FileSourcePair owner;

	TrackingLoader(FileSourcePair owner, ContentSource delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public Object consumeWith(@NotNull ContentConsumer consumer) throws IOException {
		// Set before delegating, so the pair counts as loaded even if the read then throws.
		owner.loaded = true;
		return delegate.consumeWith(consumer);
	}
}
