/*
 * Collects the commits returned by GitRepository.collectReachableObjects that can still be read,
 * minus the HEAD commit and every ref target. getReflogHeads hands out a copy, so callers cannot
 * change the cached set.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ReflogHeadCache {
	private static final Logger2 LOG = Log.getLogger("norterex.log.graph.cache");
	/**
	 * Kept across loads, so ids excluded by an earlier load stay excluded.
	 */
	private final Set excludedHeads = new HashSet<>();
	private Set reflogHeads = new HashSet<>();

	@NotNull
	public Set getReflogHeads() {
		return new HashSet<>(reflogHeads);
	}

	void loadReflogHeads(@NotNull final Repository6 repo) throws GitException {
		final Sha1Digest oid = repo.getHeadCommit();
		if (oid != null) {
			excludedHeads.add(oid);
		}

		final Repository4 git = Repository4.read(repo.getHandle(), false);
		for (final CommitRef3 commitRef : (List<CommitRef3>) RefList.listAllRefs(git)) {
			excludedHeads.add(git.getId(commitRef));
		}

		final Set<Sha1Digest> candidateHeads = GitRepository.collectReachableObjects(repo.getHandle());
		reflogHeads = new HashSet<>();
		for (final Sha1Digest reflogHead : candidateHeads) {
			try {
				repo.getCommit(reflogHead);
			} catch (GitException ex) {
				// Ids that fail to load are logged and skipped.
				LOG.warn("Reflog head '" + reflogHead + "' not found.");
				continue;
			}
			reflogHeads.add(reflogHead);
		}

		reflogHeads.removeAll(excludedHeads);
	}
}
