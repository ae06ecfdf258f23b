/*
 * Node for a commit and ref; construction asserts that the ref has a remote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ReflogItem extends PullRequestReviewBase {
	public ReflogItem(@NotNull Commit2 commit, @NotNull CommitRef3 ref) {
		super(commit, ref);
		Assertions.assertTrue(
			ref.hasRemote());
	}
}
