package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference as read from the repository's ref files: a name that points at an object, either
 * directly or through another reference (a symbolic reference).
 */
public abstract class Ref {
	@NotNull
	private final String refName;

	protected Ref(@NotNull String refName) {
		this.refName = refName;
	}

	/**
	 * The full name of this reference, like refs/heads/main or HEAD.
	 */
	@NotNull
	public final String getRefName() {
		return refName;
	}

	/**
	 * Package-private twin of getRefName; both return the same name.
	 */
	@NotNull
	String getName() {
		return refName;
	}

	@NotNull
	public abstract Sha1Digest getObjectId();

	public abstract boolean isSymbolic();

	/**
	 * A reference that points at its object directly, not through another reference.
	 */
	public boolean isDetached() {
		return !isSymbolic();
	}

	public boolean isPeeled() {
		return false;
	}

	/**
	 * The object a peeled tag points at; null when not peeled.
	 */
	@Nullable
	public Sha1Digest getPeeledObjectId() {
		return null;
	}

	/**
	 * The reference this one points at; a plain reference is its own target.
	 */
	@NotNull
	public Ref resolve() {
		return this;
	}

	/**
	 * Follows symbolic references to the last one, which points at the object itself.
	 */
	@NotNull
	public Ref getLeaf() {
		Ref ref = this;
		while (ref.isSymbolic()) {
			final Ref target = ref.resolve();
			// A symbolic ref whose resolve returns itself would loop forever, so it is returned as
			// the leaf.
			if (target == ref) {
				break;
			}
			ref = target;
		}
		return ref;
	}

	@Override
	public int hashCode() {
		// Hashes only the name, which stays consistent with equals, since equal refs always share
		// a name.
		return refName.hashCode();
	}

	/**
	 * Equal only for the same class and name; subclasses add their own fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return refName.equals(((Ref) obj).refName);
	}
}
