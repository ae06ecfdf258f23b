/*
 * Derives a pair of commits from a local merge commit and checks them against the head and base
 * strings reported by the server. A mismatch fails with an IOException.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class MergeRequestCommits {

	private static final Logger2 log = Log.getLogger("norterex.gitlab");

	private final Sha1Digest head;
	private final Sha1Digest base;

	public static MergeRequestCommits create(@NotNull Sha1Digest commitId, @NotNull Repository6 repository, @NotNull Flag abort) throws GitException {
		Commit2 commit = repository.getCommit(commitId);
		List<Sha1Digest> parents = commit.getParents();

		// A commit with fewer than two parents cannot supply both inputs, so it is refused.
		if (parents.size() < 2) {
			throw new GitException("Commit '" + commitId + "' doesn't seem to be a merge request commit.");
		}

		Sha1Digest head = parents.getFirst();
		Sha1Digest base = parents.get(1);
		// Exactly one commit must come back; an empty list and a list of two or more both fail
		// below.
		List<Sha1Digest> commitIds = RenamePathWalker.listRenames(base, head, repository.getHandle(), abort);

		if (commitIds.isEmpty()) {
			throw new GitException("Could not determine merge base for '" + head + "' and '" + base + "'");
		}
		if (commitIds.size() >= 2) {
			throw new GitException("Could not determine unique merge base for '" + head + "' and '" + base + "'");
		}

		Sha1Digest mergeBase = commitIds.getFirst();

		// The stored head is the commit's second parent (the local base variable) and the stored
		// base is the single commit from listRenames; the first parent is not kept.
		return new MergeRequestCommits(base, mergeBase);
	}

	private MergeRequestCommits(Sha1Digest head, Sha1Digest base) {
		this.head = head;
		this.base = base;
	}

	public Sha1Digest getHead() {
		return head;
	}

	@SneakyThrows
	public void verifyRemoteCommits(String remoteHead, String remoteBase) {
		// A null remote value never equals a hex string, so it also ends in the exception.
		if (!Objects.equals(head.toHexString(), remoteHead) ||
				!Objects.equals(base.toHexString(), remoteBase)) {
			log.error("Expected remote head: " + head.toHexString() + ", got: " + remoteHead +
					"; remote base: " + base.toHexString() + ", got: " + remoteBase);
			throw new IOException("Local merge request commits differ from server-side commits. Drop and refetch the Merge Request again.");
		}
	}
}
