/*
 * Holds the outcome of a push pre-check: the refs that were checked and four flags derived from
 * their commits.
 */
package norterex;

import java.util.List;

public class PushCheckResult {
	private final List refs;
	private final boolean forceRequired;
	private final boolean hasUnmerged;
	private final boolean hasLocalCommits;
	private final boolean hasRemoteCommits;

	public PushCheckResult(List refs, boolean forceRequired, boolean hasUnmerged, boolean hasLocalCommits, boolean hasRemoteCommits) {
		// List.copyOf makes an unmodifiable copy and throws NullPointerException on a null list or
		// null elements.
		this.refs = List.copyOf(refs);
		this.forceRequired = forceRequired;
		this.hasUnmerged = hasUnmerged;
		this.hasLocalCommits = hasLocalCommits;
		this.hasRemoteCommits = hasRemoteCommits;
	}

	public List getRefs() {
		return this.refs;
	}

	public boolean isForceRequired() {
		return this.forceRequired;
	}

	/**
	 * Package-private, unlike the other accessors.
	 */
	boolean hasUnmerged() {
		return this.hasUnmerged;
	}

	public boolean hasLocalCommits() {
		return this.hasLocalCommits;
	}

	public boolean hasRemoteCommits() {
		return this.hasRemoteCommits;
	}
}
