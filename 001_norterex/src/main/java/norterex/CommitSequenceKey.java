/*
 * Immutable key pairing a repository id with a sequence number; two keys are equal when both parts
 * match.
 */
package norterex;

import java.util.Objects;

public class CommitSequenceKey {
	private final RepositoryId commit;
	private final long sequence;

	public CommitSequenceKey( final RepositoryId commit, final long sequence ) {
		this.commit = commit;
		this.sequence = sequence;
	}

	@Override
	public boolean equals( final Object other ) {
		if ( null == other || other.getClass() != getClass() ) {
			return false;
		} else {
			final CommitSequenceKey otherElement = (CommitSequenceKey) other;
			return Objects.equals( commit, otherElement.commit ) && sequence == otherElement.sequence;
		}
	}

	@Override
	public int hashCode() {
		// The int hash widens to long, is XORed with the sequence, and the cast keeps the low 32
		// bits; commit must be non-null here, although equals accepts null.
		return (int) ( commit.hashCode() ^ sequence );
	}

	@Override
	public String toString() {
		return commit + "#" + sequence;
	}

	public RepositoryId getCommit() {
		return commit;
	}

	public long getSequence() {
		return sequence;
	}
}
