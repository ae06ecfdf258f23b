/*
 * Enumerates provider kinds; toService maps github to the GitHub label group and throws
 * BugException for any other value, including null.
 */
package norterex;

public enum ProviderType {

	github("github");


	private final String name;

	public static ChangeGroup toService(final ProviderType type) {
		if (type != github) {
			throw new BugException();
		}
		return PullRequestLabels.GITHUB_LABELS;
	}


	ProviderType(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
