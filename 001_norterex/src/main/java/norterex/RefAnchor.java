package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RefAnchor implements Titled {
	/**
	 * Anchor for HEAD; storeSnapshot adds it to every stored root set when showRoot is set.
	 */
	public static final Titled ROOT = new norterex.RefAnchor(CommitRef3.HEAD);

	public static Titled of(@NotNull CommitRef3 ref) {
		return new norterex.RefAnchor(ref);
	}

	private final CommitRef3 ref;

	/**
	 * Package-private so callers outside the package go through of() or ROOT.
	 */
	RefAnchor(@NotNull CommitRef3 ref) {
		this.ref = ref;
	}

	@Override
	public String getTitle() {
		return ref.getDisplayName();
	}

	@Override
	public String getSubtitle() {
		return "ref://" + ref.getFullName();
	}

	@Override
	public final String toString() {
		return getSubtitle();
	}

	@Override
	public final int hashCode() {
		return ref.hashCode();
	}

	@Override
	public final boolean equals(Object o) {
		// Exact class match, so a subclass instance never equals a RefAnchor holding the same ref.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		norterex.RefAnchor other = (norterex.RefAnchor) o;
		return Objects.equals(ref, other.ref);
	}

	@NotNull
	public final CommitRef3 getRef() {
		return ref;
	}
}
