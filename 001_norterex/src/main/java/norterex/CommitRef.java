package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommitRef implements Titled {
	private final Sha1Digest commitId;

	/**
	 * The constructor is private, so instances come only from this factory, which returns the
	 * Titled interface type.
	 */
	public static Titled of (@NotNull final Sha1Digest commit) {
		return new CommitRef (commit);
	}

	private CommitRef (@NotNull final Sha1Digest commitId) {
		super ();
		this.commitId = commitId;
	}

	@Override
	public String getTitle () {
		return ObjectIds.toShortString (commitId);
	}

	@Override
	public String getSubtitle () {
		return "commit://" + commitId.toHexString ();
	}

	public final String toString () {
		return getSubtitle ();
	}

	public final int hashCode () {
		return commitId.hashCode ();
	}

	public final boolean equals (final Object o) {
		if ((o == null) || (o.getClass () != getClass ())) {
			return false;
		}
		final CommitRef other = (CommitRef) o;
		return Objects.equals (commitId, other.commitId);
	}
}
