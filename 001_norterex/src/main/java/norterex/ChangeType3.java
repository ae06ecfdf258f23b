package norterex;

/**
 * A fixed set of change kinds that are compared by identity. isEnabled is true only for REMOVED,
 * and isVisible is true only for EQUAL.
 */
public final class ChangeType3 implements Checkable {
	public static final ChangeType3 EQUAL = new ChangeType3("equal");
	public static final ChangeType3 CHANGED = new ChangeType3("changed");
	public static final ChangeType3 ADDED = new ChangeType3("added");
	public static final ChangeType3 REMOVED = new ChangeType3("removed");
	public static final ChangeType3 CONFLICTED = new ChangeType3("conflicted");
	private final String label;

	private ChangeType3(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}

	public boolean isAdded() {
		return this == ADDED;
	}

	@Override
	public boolean isEnabled() {
		return this == REMOVED;
	}

	public boolean isChanged() {
		return this == CHANGED;
	}

	@Override
	public boolean isVisible() {
		return this == EQUAL;
	}

	public boolean isConflicted() {
		return this == CONFLICTED;
	}

}
