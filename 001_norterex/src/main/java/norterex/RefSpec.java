/*
 * Pairs a ref name with a force marker; the factories create plain and forced specs.
 */
package norterex;

public final class RefSpec {
	private final String name;
	private final boolean forced;

	public static RefSpec of (String name) {
		return new RefSpec(name, false);
	}

	public static RefSpec forced (String refName) {
		return new RefSpec(refName, true);
	}

	private RefSpec (String name, boolean forced) {
		this.name = name;
		this.forced = forced;
	}

	public boolean equals (Object obj) {
		if (obj != null && obj.getClass() == this.getClass()) {
			RefSpec spec = (RefSpec)obj;
			// Both name and forced must match, so of("x") and forced("x") are not equal.
			return this.name.equals(spec.getName()) && this.forced == spec.isForced();
		} else {
			return false;
		}
	}

	public int hashCode () {
		// Uses only the name, so specs that differ only in forced share a hash but remain unequal.
		return this.name.hashCode();
	}

	public String getName () {
		return this.name;
	}

	public boolean isForced () {
		return this.forced;
	}
}
