package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Ref to push with an optional commit id.
 */
public class PushSourceRef {

	private final CommitRef3 commit;
	/**
	 * Despite its name, this field holds the commit id, which may be null; toString prints it
	 * before the ref, e.g. "null(HEAD)".
	 */
	private final Sha1Digest branch;

	public PushSourceRef(@Nullable CommitRef3 commit, @Nullable Sha1Digest branch) {
		this.commit = commit;
		this.branch = branch;
	}

	@Override
	public String toString() {
		return branch + "(" + commit + ")";
	}

	@Nullable
	protected CommitRef3 getCommit() {
		return commit;
	}

	@Nullable
	protected Sha1Digest getBranch() {
		return branch;
	}

}
