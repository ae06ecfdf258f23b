/*
 * Answers RefLookup from a GitRepository: object IDs come from resolving the ref as a revision,
 * and HEAD from the first element of the repository's head state. RemoteConfig.load passes it to
 * fromConfig.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of a ref-source, based on a repository-handle.
 */
class RepositoryRefSource implements RefLookup {
	final GitRepository repository;

	RepositoryRefSource(final GitRepository repository) {
		this.repository = repository;
	}

	@Nullable
	@Override
	public Sha1Digest findObjectId(final @NotNull CommitRef3 ref) {
		return repository.resolveRevision(ref);
	}

	@Override
	@Nullable
	public CommitRef3 getHead() throws RepositoryException {
		return repository.readHeadState(false).first;
	}
}
