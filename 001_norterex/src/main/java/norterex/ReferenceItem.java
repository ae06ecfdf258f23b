/*
 * Base node pairing a commit with a CommitRef3; toString shows the ref's full name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ReferenceItem extends AbstractPullRequestNode {
	private final CommitRef3 ref;

	protected ReferenceItem(@NotNull Commit2 commit, @NotNull CommitRef3 ref) {
		super(commit);
		this.ref = ref;
	}

	@Override
	public String toString() {
		return ref.getFullName();
	}

	@NotNull
	public final CommitRef3 getRef() {
		return ref;
	}
}
