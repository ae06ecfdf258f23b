/*
 * Immutable pair of a repository info and a stale flag; isModified returns the flag, and toString
 * prints only the flag, "true" or "false".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NodeState {
	private final RepositoryInfo revision;
	private final boolean stale;

	public NodeState(@NotNull RepositoryInfo revision, boolean stale) {
		this.revision = revision;
		this.stale = stale;
	}

	@Override
	public String toString() {
		return String.valueOf(stale);
	}

	@NotNull
	public RepositoryInfo getRepository() {return revision;}

	public boolean isModified() {
		return stale;
	}
}
