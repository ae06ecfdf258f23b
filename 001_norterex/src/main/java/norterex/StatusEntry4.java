package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusEntry4
{
	@Nullable
	private final Sha1Digest headItem;
	@Nullable
	private final Sha1Digest headMove;
	@Nullable
	private final Sha1Digest workItem;
	@Nullable
	private final Sha1Digest workMove;
	private final FsPath ref;
	private final EntryKind section;
	private final FileChangeStatus objectId;
	private final RenameInfo extra;
	// /////
	public StatusEntry4(@Nullable Sha1Digest headItem, @Nullable Sha1Digest headMove, @Nullable Sha1Digest workItem, @Nullable Sha1Digest workMove, @NotNull FsPath ref, EntryKind section, @NotNull FileChangeStatus objectId, @Nullable RenameInfo extra)
	{
		// A move digest may only be present together with its item digest, for both head and work
		// side.
		Assertions.assertTrue(headItem != null || headMove == null);
		Assertions.assertTrue(workItem != null || workMove == null);

		this.headItem = headItem;
		this.headMove = headMove;
		this.workItem = workItem;
		this.workMove = workMove;
		this.ref = ref;
		this.section = section;
		this.objectId = objectId;
		this.extra = extra;
	}
	// /////
	@Override
	public String toString()
	{
		// Output shape, for example: "ref 'type 'head 'work"; null digests print as "null".
		final StringBuilder result = new StringBuilder();
		result.append(this.ref);
		result.append(" '");
		result.append(this.objectId);
		result.append(" '");
		result.append(this.headItem);
		result.append(" '");
		result.append(this.workItem);
		return result.toString();
	}
	@NotNull
	public FileChangeStatus getObjectId()
	{
		return this.objectId;
	}
	@NotNull
	public FsPath getRef()
	{
		return this.ref;
	}
	@NotNull
	public EntryKind getSection()
	{
		return this.section;
	}
	/**
	 * The item on the old side: of a tree walk, the source commit, present for every path.
	 */
	@Nullable
	public Sha1Digest getOldBlobId()
	{
		return this.headItem;
	}
	/**
	 * The item on the new side: of a tree walk, the target commit, present for every path.
	 */
	@Nullable
	public Sha1Digest getNewBlobId()
	{
		return this.workItem;
	}
	/**
	 * The working tree blob of an entry from a workspace comparison, which has no new side item and
	 * carries that blob in its first slot; null for entries of a tree walk.
	 */
	@Nullable
	public Sha1Digest getWorktreeBlobId()
	{
		return this.workItem == null ? this.headMove : null;
	}
	@Nullable
	public Sha1Digest getHeadMove()
	{
		return this.headMove;
	}
	@Nullable
	public Sha1Digest getWorkItem()
	{
		return this.workItem;
	}
	@Nullable
	public Sha1Digest getWorkMove()
	{
		return this.workMove;
	}
	@Nullable
	public RenameInfo getExtra()
	{
		return this.extra;
	}
}
