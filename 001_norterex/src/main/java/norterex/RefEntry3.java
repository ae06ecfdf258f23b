package norterex;

/**
 * Pairs a repository with its clone URLs.
 */
public class RefEntry3 {
	public final GitHubRepository ref;
	public final CloneUrls target;

	protected RefEntry3(GitHubRepository ref, CloneUrls target) {
		this.ref = ref;
		this.target = target;
	}
}
