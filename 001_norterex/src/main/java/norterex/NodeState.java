package norterex;

import org.jetbrains.annotations.NotNull;

public class NodeState {
	private final Repository3 revision;
	private final boolean stale;

	public NodeState(@NotNull Repository3 revision, boolean stale) {
		this.revision = revision;
		this.stale = stale;
	}

	@Override
	public String toString() {
		// Prints only the stale flag, not the revision.
		return String.valueOf(stale);
	}

	@NotNull
	public Repository3 getRepository() {return revision;}

	public boolean isModified() {
		return stale;
	}
}
