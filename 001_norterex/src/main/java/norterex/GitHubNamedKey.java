/*
 * Immutable pairing of a numeric key with a name, exposed through two getters.
 */
package norterex;

public class GitHubNamedKey {

	private final long key;

	private final String name;

	public GitHubNamedKey(long key, String name) {
		this.key = key;
		this.name = name;
	}

	public long getKey() {
		return key;
	}

	public String getName() {
		return name;
	}
}
