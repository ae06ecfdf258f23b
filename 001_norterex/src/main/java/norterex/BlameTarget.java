/*
 * Immutable value naming a blame location by repository, path digest and revision, any of which
 * may be null. Equality and hashing both use all three parts. The populators use isComplete to
 * decide whether a location is worth starting work on.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class BlameTarget {

	private final FilePath repository;
	private final Sha1Digest path;
	private final BlameKey revision;

	public BlameTarget(@Nullable FilePath repository, @Nullable Sha1Digest path, @Nullable BlameKey revision) {
		this.repository = repository;
		this.path = path;
		this.revision = revision;
	}

	@Override
	public String toString() {
		// The revision is left out of the text, and a null part prints as "null".
		return "" + this.repository + this.path;
	}

	@Override
	public boolean equals(Object o) {
		// Exact class match keeps equality symmetric; repositories compare through
		// FilePath.isSame.
		if(o != null && o.getClass() == this.getClass()) {
			BlameTarget other = (BlameTarget)o;
			return FilePath.isSameLocation(this.repository, other.repository)
					&& Objects.equals(this.path, other.path)
					&& Objects.equals(this.revision, other.revision);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Each null part contributes 0 to the XOR, so an all-null target hashes to 0.
		return (this.repository != null ? this.repository.hashCode() : 0)
				^ (this.path != null ? this.path.hashCode() : 0)
				^ (this.revision != null ? this.revision.hashCode() : 0);
	}

	@Nullable
	public FilePath getRepository() {
		return this.repository;
	}

	@Nullable
	public Sha1Digest getPath() {
		return this.path;
	}

	@Nullable
	public BlameKey getRevision() {
		return this.revision;
	}

	/**
	 * Both FilesPopulator and ContentCompareUpdater start work only for targets where this returns
	 * true.
	 */
	public boolean isComplete() {
		return this.repository != null && this.path != null && this.revision != null;
	}
}
