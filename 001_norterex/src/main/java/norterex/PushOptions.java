package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Push request of a single repository: the remote, the push specification, the force mode and whether to push
 * tags.
 */
public final class PushOptions {

	/**
	 * Immutable once built; this repository is the key PushRequests stores the request under.
	 */
	private final RepoPaths repository;
	private final PushRefMap pushSpec;
	private final Remote remoteId;
	private final PushMode forceMode;
	private final boolean pushTags;

	public PushOptions(@NotNull RepoPaths repository, @NotNull Remote remoteId, @NotNull PushRefMap pushSpec, @NotNull PushMode forceMode, boolean pushTags) {
		this.repository = repository;
		this.pushSpec = pushSpec;
		this.remoteId = remoteId;
		this.forceMode = forceMode;
		this.pushTags = pushTags;
	}

	@NotNull
	public PushMode getForceMode() {
		return forceMode;
	}

	public RepoPaths getRepository() {
		return repository;
	}

	public PushRefMap getPushSpec() {
		return pushSpec;
	}

	public Remote getRemoteId() {
		return remoteId;
	}

	public boolean getPushTags() {
		return pushTags;
	}
}
