/*
 * Each getter reads the wrapped node when it is called; only the repository is stored apart from
 * it. The constructor rejects nodes without a commit id, so getCommitId can require one.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for {@link CommitNode} implementing the {@link HistoryEntry} interface.
 */
public class CommitNodeAdapter implements HistoryEntry {
	private final CommitNode node;
	private final RepositoryInfo revision;

	public CommitNodeAdapter(CommitNode node, RepositoryInfo revision) {
		Assertions.requireNotNull(node.getCommitId());

		this.node = node;
		this.revision = revision;
	}

	@Override
	public String getMessage() {
		return StringUtils.nullToEmpty(node.getLabel());
	}

	@Override
	public Sha1Digest getCommitId() {
		return Assertions.requireNotNull(node.getCommitId());
	}

	@Override
	public boolean isLocked() {
		return node.isHead();
	}

	@Override
	public boolean isRemote() {
		ModifyBlocker blocker = node.getTagging();
		// Any tagging value except NOT_MAIN_LINE counts as remote; a node with no tagging is not
		// remote.
		return blocker != null && blocker != ModifyBlocker.NOT_MAIN_LINE;
	}

	@Override
	public boolean isSameAs(HistoryEntry other) {
		// The graph keeps a commit's parents as its vertex children.
		List<CommitNode> parents = node.getChildren();
		// True only when the node has exactly one parent and that parent is the very same vertex
		// object as the other adapter's node. other must be a CommitNodeAdapter or the cast fails.
		return parents.size() == 1 && parents.getFirst() == ((CommitNodeAdapter)other).node;
	}

	@Override
	public String toString() {
		return node.toString();
	}

	@Override
	@NotNull
	public RepositoryInfo getRepository() {
		RepositoryInfo repository = this.revision;
		if (repository == null) {
			$$$reportNull$$$0(0);
		}

		return repository;
	}

	@Override
	@NotNull
	public PushState getDetails() {
		// getDetails reads the node's kind; a null kind is reported as an illegal null return.
		PushState pushState = this.node.getKind();
		if (pushState == null) {
			$$$reportNull$$$0(1);
		}

		return pushState;
	}

	@Override
	@Nullable
	public CommitSyncStatus getSyncStatus() {
		return this.node.getMeta();
	}

	@Override
	@Nullable
	public PersonIdent2 getTag() {
		return this.node.getPrimary();
	}

	@Nullable
	public String getChangeKind() {
		ModifyBlocker blocker = node.getTagging();
		// Null when the node has no tagging; otherwise the blocker's own message.
		return blocker != null ? blocker.getMessage() : null;
	}

	/**
	 * Always throws IllegalStateException whatever the index, since both callers report a null
	 * return value.
	 */
	private static void $$$reportNull$$$0(int index) {
		throw new IllegalStateException(String.format("@NotNull method must not return null"));
	}
}
