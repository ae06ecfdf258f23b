/*
 * Negates another Titled item by prefixing "!" to its title, subtitle and string form. Equality
 * needs this exact class and an equal inner item. The hash is the inner item's hash.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NegatedRefSpec implements Titled {
	private final Titled inner;

	public NegatedRefSpec(@NotNull final Titled inner) {
		super();
		this.inner = inner;
	}

	@Override
	public String getTitle() {
		return "!" + inner.getTitle();
	}

	@Override
	public String getSubtitle() {
		return "!" + inner.getSubtitle();
	}

	@Override
	public boolean equals(final Object o) {
		return (o != null) && (o.getClass() == NegatedRefSpec.class) && inner.equals(((NegatedRefSpec) o).inner);
	}

	@Override
	public int hashCode() {
		return inner.hashCode();
	}

	public String toString() {
		return "!" + inner;
	}

	public Titled getInner() {
		return inner;
	}
}
