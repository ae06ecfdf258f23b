package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One linked worktree: where it lives and the ref it has checked out.
 */
public final class LinkedWorktree {
	@NotNull
	final WorktreeLocation location;
	@NotNull
	final CommitRef3 ref;
	/**
	 * Git's remark on this worktree, such as the reason why it can be pruned; null when Git said
	 * nothing about it.
	 */
	@Nullable
	private final OutputMessage detail;

	public LinkedWorktree(@NotNull WorktreeLocation location, @NotNull CommitRef3 ref) {
		this(location, ref, null);
	}

	private LinkedWorktree(@NotNull WorktreeLocation location, @NotNull CommitRef3 ref, @Nullable OutputMessage detail) {
		this.location = location;
		this.ref = ref;
		this.detail = detail;
	}

	/**
	 * The same worktree with Git's remark on it.
	 */
	@NotNull
	public LinkedWorktree withDetail(@NotNull OutputMessage detail) {
		return new LinkedWorktree(location, ref, detail);
	}

	@Nullable
	public OutputMessage getDetail() {
		return detail;
	}

	@NotNull
	public WorktreeLocation getLocation() {
		return location;
	}
}
