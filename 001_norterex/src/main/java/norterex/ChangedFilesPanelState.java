/*
 * Holds a snapshot of changed-files panel state. EMPTY has no mode, the root path, no owner, depth
 * 0 and empty collections. The collections are stored as passed, not copied.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangedFilesPanelState {

	public static final ChangedFilesPanelState EMPTY = new ChangedFilesPanelState(null, FsPath.ROOT, null, 0, Collections.emptySet(), Collections.emptyList(), Collections.emptyList());
	@Nullable final FileLocation mode;
	@Nullable final HiddenFilesInfo owner;
	final int depth;
	final Set flags;
	final List entries;
	final List extras;
	/**
	 * Unlike the other fields, status is not final and can be reassigned after construction.
	 */
	FsPath status;

	public ChangedFilesPanelState(@Nullable FileLocation mode, @NotNull FsPath status, @Nullable HiddenFilesInfo owner, int depth, @NotNull Set flags, @NotNull List entries, List extras) {
		this.mode = mode;
		this.status = status;
		this.owner = owner;
		this.depth = depth;
		this.flags = flags;
		this.entries = entries;
		this.extras = extras;
	}
}
