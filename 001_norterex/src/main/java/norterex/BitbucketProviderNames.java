package norterex;

/**
 * The names Bitbucket (cloud) uses for its pull requests.
 */
public class BitbucketProviderNames {
	/**
	 * Singular and plural names in lower and title case, followed by two further labels.
	 */
	public static final ChangeGroup providerNames = new ChangeGroup("Bitbucket",
			"pull request", "pull requests", "Pull Request", "Pull Requests",
			"Pr", "Decline");
}
