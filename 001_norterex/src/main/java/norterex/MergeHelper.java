/*
 * Merge helpers. getMergeTarget names a node by a unique branch ref and falls back to a label of
 * its commit id. computeMergeResult classifies merging a target into HEAD as noop, fastForward or
 * regular, together with a git-flow warning for the last two.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeHelper {
	@NotNull
	public static NamedRef2 getMergeTarget(@NotNull RefNodeInfo node) {
		CommitRef3 branch = findBranchHead(node);
		if (branch != null) {
			return branch;
		}

		// The fallback requires the node to carry a commit id.
		return new DigestLabel(Assertions.requireNotNull(node.getCommitId()));
	}

	public static NullablePair<MergeKind, String> computeMergeResult(Sha1Digest targetId, RepoPaths data, RepositoryClientFactory clientFactory,
											   @NotNull Flag monitor) throws GitException {
		// The client environment is closed on every return and exception path.
		try (RepositoryClient clientEnv = clientFactory.createClientEnvironment(data)) {
			Sha1Digest headId = clientEnv.openRepository().getRequiredHead();
			// Merging HEAD into itself is a noop with no warning.
			if (Objects.equals(targetId, headId)) {
				return new NullablePair<>(MergeKind.noop, null);
			}

			if (RenamePathWalker.isRenamed(new DigestLabel(headId), new DigestLabel(targetId), clientEnv.openRepository(),
				monitor)) {
				return new NullablePair<>(MergeKind.noop, null);
			}

			// Computed only after the first two noop cases are excluded, and shared by both
			// remaining results.
			String warning = GitFlowConfig
				.getDirectMasterWarning(RepositoryInfo.openRepository(clientEnv.getPath(), clientEnv.openRepository(), null,
					null), "merging");

			// The same isRenamed check with the arguments reversed selects fastForward; if neither
			// check matches, the merge is regular.
			if (RenamePathWalker.isRenamed(new DigestLabel(targetId), new DigestLabel(headId), clientEnv.openRepository(),
				monitor)) {
				return new NullablePair<>(MergeKind.fastForward, warning);
			}

			return new NullablePair<>(MergeKind.regular, warning);
		}
	}

	@Nullable
	private static CommitRef3 findBranchHead(@NotNull RefNodeInfo node) {
		// A node with a second local row or a second remote row has no unique head, and the method
		// returns null; rows that are neither local nor remote are ignored.
		BranchRow remote = null, local = null;
		for (BranchRow item : (List<BranchRow>) node.getBranchRows()) {
			if (item.isLocal()) {
				if (local == null) {
					local = item;
				} else {
					return null;
				}
			} else if (item.isRemote()) {
				if (remote == null) {
					remote = item;
				} else {
					return null;
				}
			}
		}

		// Remote only gives the remote ref and local only gives the local ref. With both, the
		// remote ref is returned only when its remote name equals the local ref; otherwise the
		// result is null.
		if (remote != null) {
			if (local != null) {
				if (Objects.equals(remote.getRemoteName(), local.getRef())) {
					return remote.getRef();
				}
			} else {
				return remote.getRef();
			}
		} else if (local != null) {
			return local.getRef();
		}

		return null;
	}
}
