package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Ref to push with an optional commit id.
 */
public class PushSourceRef {

	private final CommitRef3 ref;
	/**
	 * The commit id, which may be null; toString prints it before the ref, e.g. "null(HEAD)".
	 */
	private final Sha1Digest commitId;

	public PushSourceRef(@Nullable CommitRef3 ref, @Nullable Sha1Digest commitId) {
		this.ref = ref;
		this.commitId = commitId;
	}

	@Override
	public String toString() {
		return commitId + "(" + ref + ")";
	}

	@Nullable
	protected CommitRef3 getRef() {
		return ref;
	}

	@Nullable
	protected Sha1Digest getCommitId() {
		return commitId;
	}

}
