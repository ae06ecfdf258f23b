/*
 * Wraps another TreeChecker: matches defers to the wrapped checker, while the other two checks
 * ignore it and only require every id to exist.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NoTreesChecker implements TreeChecker {
	final TreeChecker inner;
	
	NoTreesChecker(TreeChecker inner) {
	  super();
	  this.inner = inner;
  }

	@Override
	public boolean matches(@NotNull Set<Sha1Digest> trees, @NotNull GitRepository cgj) throws GitException {
		return inner.matches(trees, cgj);
	}

	@Override
	public boolean matchesWithFlag(@NotNull Set<Sha1Digest> trees, boolean removeMissing, @NotNull GitRepository cgj) throws RepositoryException {
		// The flag and the inner checker are both ignored here.
		return TreeChecker.matchesAll(trees, cgj);
	}

	@Override
	public boolean matchesAny(@NotNull Set<Sha1Digest> trees, @NotNull GitRepository cgj) throws RepositoryException {
		return TreeChecker.matchesAll(trees, cgj);
	}

	@Override
	public String toString() {
		return "no trees (" + inner + ")";
	}
}
