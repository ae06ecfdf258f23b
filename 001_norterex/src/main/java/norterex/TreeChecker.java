package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface TreeChecker {
	/**
	 * A checker which only tests that all ids exist in the repository.
	 */
	public static final TreeChecker DEFAULT = new NoneTreeChecker();

	/**
	 * Wraps a checker so only matches() is delegated; the other checks always test plain
	 * existence.
	 */
	public static TreeChecker wrap(final @NotNull TreeChecker checker) {
		return new NoTreesChecker(checker);
	}

  /**
   * Returns true for an empty set; stops at the first missing id.
   */
  public static boolean matchesAll(@NotNull Set<Sha1Digest> ids, @NotNull GitRepository repo) throws RepositoryException {
  	for (Sha1Digest id : ids) {
  		/* The kind of object does not matter.
  			 What matters is if the *ID* still exists.
  			 The test is only for "object not found".
  		 */
  		if (!repo.hasObjectOfType(id, null)) {
  			return false;
  		}
  	}
  	
  	return true;
  }

	boolean matches(@NotNull Set<Sha1Digest> trees, @NotNull GitRepository cgj) throws GitException;
	boolean matchesWithFlag(@NotNull Set<Sha1Digest> ids, boolean removeMissing, @NotNull GitRepository repo) throws GitException;
	boolean matchesAny(@NotNull Set<Sha1Digest> ids, @NotNull GitRepository repo) throws GitException;
}
