/*
 * Node for a commit and ref; construction asserts that ref.isTag() holds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BranchItem extends ReferenceItem {
	public BranchItem(@NotNull Commit2 commit, @NotNull CommitRef3 ref) {
		super(commit, ref);
		Assertions.assertTrue(
			ref.isTag());
	}
}
