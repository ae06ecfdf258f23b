/*
 * Pairs a GitHub repository with its clone URLs in two public final fields.
 */
package norterex;

public class GitHubRepositoryCloneUrls {
	public final GitHubRepository ref;
	public final CloneUrls target;

	protected GitHubRepositoryCloneUrls(GitHubRepository ref, CloneUrls target) {
		this.ref = ref;
		this.target = target;
	}
}
