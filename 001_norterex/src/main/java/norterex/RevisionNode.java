/*
 * RefEntry for a path at a revision that passes the absolute path as both path arguments of the
 * parent and adds an optional NodeState, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node at the specified revision.
 */
public class RevisionNode extends RefEntry {
	private final NodeState state;

	RevisionNode(@NotNull FsPath absolutePath,
			@NotNull RevisionInfo revision, @Nullable NodeState state) {
		super(absolutePath, absolutePath, revision);
		this.state = state;
	}

	@Nullable
	public NodeState getState() {return state;}
}
