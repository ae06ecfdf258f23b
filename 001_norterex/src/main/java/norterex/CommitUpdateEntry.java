/*
 * Holds per-commit working state for one cache update: parent and child links, commit time,
 * processed and missing flags, and topological index. Equality and hashing use only the commit id.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

class CommitUpdateEntry {
	final Sha1Digest commit;
	final List<CommitUpdateEntry> pendingParents;
	final List<CommitUpdateEntry> children;

	@Nullable CommitNode3 node;

	CommitUpdateEntry[] parents;

	long commitTime;

	boolean processed;
	boolean missing;

	int topoIndex;

	public CommitUpdateEntry(Sha1Digest commit) {
		pendingParents = new ArrayList<>();
		children = new ArrayList<>();
		// -1 means no index yet; updateNodes treats any value >= 0 as already placed.
		topoIndex = -1;
		this.commit = commit;
	}

	@Override
	public String toString() {
		return commit.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CommitUpdateEntry)) {
			return false;
		} else {
			CommitUpdateEntry other = (CommitUpdateEntry) obj;
			return Objects.equals(other.commit, commit);
		}
	}

	@Override
	public int hashCode() {
		return commit.hashCode();
	}
}
