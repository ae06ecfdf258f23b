package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One linked worktree: where it lives and the ref it has checked out.
 */
public final class WorktreeEntry2 {
	@NotNull
	final WorktreeLocation location;
	@NotNull
	final CommitRef3 ref;

	public WorktreeEntry2(@NotNull WorktreeLocation location, @NotNull CommitRef3 ref) {
		this.location = location;
		this.ref = ref;
	}

	@NotNull
	public WorktreeLocation getLocation() {
		return location;
	}
}
