package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a blame run is asked to do: how renames are followed, which parents are walked, whether
 * whitespace-only changes are collapsed, the charset (null for the repository's) and how many
 * commits the log may visit.
 */
public final class BlameRequest {
	@NotNull
	public final RenameFollowMode renameMode;
	@NotNull
	public final ParentMode parentMode;
	public final boolean collapseWhitespace;
	@Nullable
	public final Charset charset;
	public final int maxCommits;

	public BlameRequest(@NotNull RenameFollowMode renameMode, @NotNull ParentMode parentMode, boolean collapseWhitespace, @Nullable Charset charset, int maxCommits) {
		this.renameMode = renameMode;
		this.parentMode = parentMode;
		this.collapseWhitespace = collapseWhitespace;
		this.charset = charset;
		this.maxCommits = maxCommits;
	}
}
