/*
 * Binds a GitHub pull request to a repository and a Direction by handing all three to
 * DirectedRelation. The private constructor leaves create as the only way to build one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitHubPullRequestReference extends DirectedRelation
{
	public static @NotNull GitHubPullRequestReference create (
		@NotNull GitHubRepository  repository,
		@NotNull Direction direction,
		@NotNull GitHubPullRequest    edge )
	{
		return new GitHubPullRequestReference( repository, direction, edge );
	}

	private GitHubPullRequestReference (
		@NotNull GitHubRepository  repository,
		@NotNull Direction direction,
		@NotNull GitHubPullRequest    edge )
	{
		super( repository, direction, edge );
	}
}
