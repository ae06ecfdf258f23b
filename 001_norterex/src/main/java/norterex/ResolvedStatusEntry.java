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
	final FileMode2 primaryRef;
	final FileMode2 secondaryRef;
	final FileMode2 tertiaryRef;
	// /////
	protected ResolvedStatusEntry(String ref, @Nullable Sha1Digest headItem, @Nullable ChangeAction action, byte[] rawExtra, FileChangeStatus objectId, @Nullable Sha1Digest workItem, @NotNull FileMode2 primaryRef, @NotNull FileMode2 secondaryRef, FileMode2 tertiaryRef, @Nullable Sha1Digest superIdItem)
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
