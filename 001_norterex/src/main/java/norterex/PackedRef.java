/*
 * Models a reference from a packed-refs file as a name plus a fixed object id. The factory methods
 * choose between the peeled and unpeeled subclasses. Equality, hashing and the text form all
 * combine the name kept by Ref with that id.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The base class of packed references.
 * @see UnpeeledPackedRef
 * @see PeeledPackedRef
 */
abstract class PackedRef extends Ref {

	public static PackedRef create(@NotNull String name, @NotNull Sha1Digest objectId, boolean peeled) {
		// When peeled is true, the result is a PeeledPackedRef whose peeled id is null.
		return (peeled) ? new PeeledPackedRef(name, objectId, null) : new UnpeeledPackedRef(name, objectId);
	}

	public static PackedRef create(@NotNull String name, @NotNull Sha1Digest objectId, @Nullable Sha1Digest peeledObjectId) {
		// A null peeled id, or one equal to the object id, gives an UnpeeledPackedRef; for
		// example, create(n, a, a) returns an unpeeled ref.
		return (peeledObjectId != null && !peeledObjectId.equals(objectId))
			? new PeeledPackedRef(name, objectId, peeledObjectId) : new UnpeeledPackedRef(name, objectId);
	}


	PackedRef(@NotNull String name,  @NotNull Sha1Digest objectId) {
		super(name);

		this.objectId = objectId;
	}


	@Override public int hashCode() {
		return super.hashCode() ^ objectId.hashCode();
	}

	@Override public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		PackedRef other = (PackedRef)obj;

		return Objects.equals(objectId, other.objectId);
	}

	@Override public String toString() {
		return (getName() + "=" + objectId.toHexString());
	}


	/** {@inheritDoc}
	 */
	@Override public @NotNull Sha1Digest getObjectId() {
		Sha1Digest objectId = this.objectId;

		return objectId;
	}

	/** {@inheritDoc}
	 */
	@Override public boolean isSymbolic() {
		return false;
	}

	/** {@inheritDoc}
	 */
	@Override public @NotNull Ref getLeaf() {
		return this;
	}


	private final Sha1Digest objectId;

}
