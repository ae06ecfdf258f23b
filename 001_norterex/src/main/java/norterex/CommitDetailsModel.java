/*
 * A commit node that passes its arguments on to the base constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitDetailsModel extends BaseCommitNode {

	public CommitDetailsModel(@NotNull RepoPaths repoPaths, @NotNull FsPath path, @NotNull EntryKind kind, @NotNull FileChangeStatus stat, @NotNull NodePair nodes, @Nullable RenameInfo renameInfo) {
		super(repoPaths, path, kind, stat, renameInfo, nodes);
		// Requires the pair's second node to be non-null, after the base has been built.
		Assertions.requireNotNull(nodes.getSecond());
	}

}
