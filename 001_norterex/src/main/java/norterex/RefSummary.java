/*
 * Snapshot of local branches, remote branches and tracked refs, plus head and upstream digests.
 * The constructor wraps each set in an unmodifiable view, so the getters never allow changes.
 * Later changes made by the caller to the original sets still show through those views.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RefSummary {
	private final Set localBranches;
	private final Set remoteBranches;
	private final Set trackedRefs;

	private final Sha1Digest head;
	private final Sha1Digest upstream;

	RefSummary(@NotNull Set localBranches, @NotNull Set remoteBranches, @NotNull Set trackedRefs, @NotNull Sha1Digest head, @NotNull Sha1Digest upstream) {
		this.localBranches = Collections.unmodifiableSet(localBranches);
		this.remoteBranches = Collections.unmodifiableSet(remoteBranches);
		this.trackedRefs = Collections.unmodifiableSet(trackedRefs);
		this.head = head;
		this.upstream = upstream;
	}

	@NotNull
	public Set getLocalBranches() {
		return this.localBranches;
	}

	@NotNull
	public Set getRemoteBranches() {
		return this.remoteBranches;
	}

	@NotNull
	public Set getTrackedRefs() {
		return this.trackedRefs;
	}

	@NotNull
	public Sha1Digest getHeadRef() {
		return this.head;
	}

	@NotNull
	public Sha1Digest getUpstreamRef() {
		return this.upstream;
	}
}
