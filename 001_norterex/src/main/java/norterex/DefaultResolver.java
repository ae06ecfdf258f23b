/*
 * Builds a repository's index by passing it and Defaults.NO_OP to RepoIndex.create.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DefaultResolver implements RepoIndexProvider {

	@Override
	public RepoIndex resolve(@NotNull GitRepository repository) {
		return RepoIndex.create(repository, Defaults.NO_OP);
	}

}
