/*
 * Five fixed instances, created through a private constructor, stand for the kinds of merge block.
 * They are compared by identity, so == is enough.
 */
package norterex;

public final class DiffBlockType implements Checkable {
	public static final DiffBlockType EQUAL = new DiffBlockType("equal");
	public static final DiffBlockType CHANGED = new DiffBlockType("changed");
	public static final DiffBlockType ADDED = new DiffBlockType("added");
	public static final DiffBlockType REMOVED = new DiffBlockType("removed");
	public static final DiffBlockType CONFLICTED = new DiffBlockType("conflicted");
	private final String label;

	private DiffBlockType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}

	/**
	 * Each predicate tests one instance, so exactly one predicate is true for any value.
	 */
	public boolean isAdded() {
		return this == ADDED;
	}

	/**
	 * True only for REMOVED; isVisible below is true only for EQUAL.
	 */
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
