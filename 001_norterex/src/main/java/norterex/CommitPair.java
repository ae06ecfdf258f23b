package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A branch tip and the tip it is compared with, keyed by the branch's full ref name; divergence
 * data is computed and looked up per pair.
 */
final class CommitPair {
	@NotNull
	final String key;
	@NotNull
	final Sha1Digest commitA;
	@NotNull
	final Sha1Digest commitB;

	CommitPair(@NotNull String key, @NotNull Sha1Digest commitA, @NotNull Sha1Digest commitB) {
		this.key = key;
		this.commitA = commitA;
		this.commitB = commitB;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CommitPair)) {
			return false;
		}
		CommitPair other = (CommitPair) o;
		// All three fields must match, so the same tips under another ref name form a different
		// pair.
		return this.key.equals(other.key) && this.commitA.equals(other.commitA) && this.commitB.equals(other.commitB);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares.
		return Objects.hash(this.key, this.commitA, this.commitB);
	}

	@Override
	public String toString() {
		return this.key + ": " + this.commitA + ".." + this.commitB;
	}
}
