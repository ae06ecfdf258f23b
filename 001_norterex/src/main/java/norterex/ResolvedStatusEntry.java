/*
 * Status entry that adds to ChangedPath the head and work object ids, raw extra bytes, a change
 * status and three file modes. ref, superIdItem and action go to the superclass. The byte array is
 * stored as given, not copied, so later changes by the caller show through.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResolvedStatusEntry extends ChangedPath
{
	@Nullable
	final Sha1Digest headItem;
	final byte[] rawContent;
	final FileChangeStatus objectId;
	@Nullable
	final Sha1Digest workItem;
	final GitFileMode primaryRef;
	final GitFileMode secondaryRef;
	final GitFileMode tertiaryRef;
	// /////
	protected ResolvedStatusEntry(String ref, @Nullable Sha1Digest headItem, @Nullable ChangeAction action, byte[] rawExtra, FileChangeStatus objectId, @Nullable Sha1Digest workItem, @NotNull GitFileMode primaryRef, @NotNull GitFileMode secondaryRef, GitFileMode tertiaryRef, @Nullable Sha1Digest superIdItem)
	{
		super(ref, superIdItem, action);
		this.headItem = headItem;
		this.rawContent = rawExtra;
		this.objectId = objectId;
		this.workItem = workItem;
		this.primaryRef = primaryRef;
		this.secondaryRef = secondaryRef;
		this.tertiaryRef = tertiaryRef;
	}
}
