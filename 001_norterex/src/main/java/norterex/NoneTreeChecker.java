/*
 * A TreeChecker whose three checks, including matchesAny, all pass only when every id in the set
 * exists in the repository.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NoneTreeChecker implements TreeChecker {
	/**
	 * Return {@code true} if all trees can be found in the repository.
	 */
	@Override
	public boolean matches(@NotNull Set<Sha1Digest> trees, @NotNull GitRepository cgj) throws RepositoryException {
		return TreeChecker.matchesAll(trees, cgj);
	}

	@Override
	public boolean matchesWithFlag(@NotNull Set<Sha1Digest> trees, boolean removeMissing, @NotNull GitRepository cgj) throws RepositoryException {
		// removeMissing is ignored. An empty set yields true, since nothing can be missing.
		return TreeChecker.matchesAll(trees, cgj);
	}

	@Override
	public boolean matchesAny(@NotNull Set<Sha1Digest> trees, @NotNull GitRepository cgj) throws RepositoryException {
		// This check also needs every id present, not just one.
		return TreeChecker.matchesAll(trees, cgj);
	}

	@Override
	public String toString() {
		return "none";
	}
}
