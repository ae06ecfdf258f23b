package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One ref shown on a graph row, with the commit it points to and its tracking counts.
 */
public class BranchRow implements GraphRefLabel {
	@NotNull
	private final CommitRef3 ref;
	@NotNull
	private final Sha1Digest commit;
	@Nullable
	private final Sha1Digest mapping;
	private final boolean headFlag;
	private final boolean showMapping;
	/**
	 * Set for tags only.
	 */
	@Nullable
	private final SignatureType signatureType;
	@Nullable
	private final CommitRef3 resolvedRef;
	@Nullable
	private final Integer aheadCount;
	@Nullable
	private final Integer behindCount;
	/**
	 * Set when the ref is checked out in a linked worktree.
	 */
	@Nullable
	private final LogDetails logDetails;

	public BranchRow(@NotNull CommitRef3 ref,
					 @NotNull Sha1Digest commit,
					 @Nullable Sha1Digest mapping,
					 boolean headFlag,
					 boolean showMapping,
					 @Nullable SignatureType signatureType,
					 @Nullable CommitRef3 resolvedRef,
					 @Nullable Integer aheadCount,
					 @Nullable Integer behindCount,
					 @Nullable LogDetails logDetails) {
		this.ref = ref;
		this.commit = commit;
		this.mapping = mapping;
		this.headFlag = headFlag;
		this.showMapping = showMapping;
		this.signatureType = signatureType;
		this.resolvedRef = resolvedRef;
		this.aheadCount = aheadCount;
		this.behindCount = behindCount;
		this.logDetails = logDetails;
	}

	@NotNull
	public CommitRef3 getRef() {
		return ref;
	}

	/**
	 * True for the branch HEAD points to.
	 */
	public boolean isHeadFlag() {
		return headFlag;
	}

	public boolean isShowMapping() {
		return showMapping;
	}

	@Override
	public boolean isRemote() {
		return ref.hasRemote();
	}

	public boolean isLocal() {
		return ref.isBranch();
	}

	/**
	 * The upstream ref that the remote config maps this ref to, if any.
	 */
	@Nullable
	public CommitRef3 getRemoteName() {
		return resolvedRef;
	}

	@Override
	public boolean isTag() {
		return ref.isTag();
	}

	@Override
	@Nullable
	public SignatureType getSignatureType() {
		return signatureType;
	}

	/**
	 * False when the ref points to a hidden commit and is shown on this visible row instead.
	 */
	@Override
	public boolean isSymbolic() {
		return mapping == null || commit.equals(mapping);
	}

	/**
	 * The label shown on the row.
	 */
	@Override
	@NotNull
	public String getFullName() {
		return ref.getDisplayName();
	}

	@Override
	@NotNull
	public String getShortName() {
		return ref.getShortName();
	}

	@Override
	@Nullable
	public LogDetails getTarget() {
		return logDetails;
	}

	/**
	 * A ref row has no description of its own; its name stands for it.
	 */
	@Override
	public boolean isVisibleIn(@NotNull ValueSink valueSink) {
		return false;
	}

	@Nullable
	public Integer getAheadCount() {
		return aheadCount;
	}

	@Nullable
	public Integer getBehindCount() {
		return behindCount;
	}
}
