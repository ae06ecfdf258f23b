package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Ref to push with an optional commit id.
 */
public class PushSourceRef {

	private final CommitRef3 commit;
	/**
	 * The commit id, which may be null; toString prints it before the ref, e.g. "null(HEAD)".
	 */
	private final Sha1Digest commitId;

	public PushSourceRef(@Nullable CommitRef3 commit, @Nullable Sha1Digest commitId) {
		this.commit = commit;
		this.commitId = commitId;
	}

	@Override
	public String toString() {
		return commitId + "(" + commit + ")";
	}

	@Nullable
	protected CommitRef3 getCommit() {
		return commit;
	}

	@Nullable
	protected Sha1Digest getCommitId() {
		return commitId;
	}

}
