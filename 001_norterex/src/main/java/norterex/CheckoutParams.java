/*
 * Immutable pair of a commit id and a file system path used as a value: equality needs the exact
 * class and both fields equal, and the hash XORs the two field hashes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CheckoutParams {
	@NotNull
	private final Sha1Digest repo;

	@NotNull
	private final FsPath path;

	public CheckoutParams(@NotNull Sha1Digest repo, @NotNull FsPath path) {
		this.repo = repo;
		this.path = path;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		// An exact class check rather than instanceof, so no subclass instance ever equals a
		// CheckoutParams.
		if (o.getClass() != CheckoutParams.class) {
			return false;
		}

		final CheckoutParams other = (CheckoutParams) o;
		return repo.equals(other.repo) && path.equals(other.path);
	}

	@Override
	public int hashCode() {
		return repo.hashCode() ^ path.hashCode();
	}

	@Override
	public String toString() {
		// Prints as path@commit.
		return path + "@" + repo;
	}

	@NotNull
	public Sha1Digest getCommitId() {
		return repo;
	}

	@NotNull
	public FsPath getPath() {
		return path;
	}
}
