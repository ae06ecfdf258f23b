package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One ref shown on a graph row; all data is passed on unchanged to RefItem.
 */
public final class BranchRow extends RefItem {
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
		super(ref, commit, mapping, headFlag, showMapping, signatureType, resolvedRef, aheadCount, behindCount, logDetails);
	}
}
