/*
 * A packed reference that also carries an optional peeled object id. That id is added to the
 * equality check, the hash and the text form, on top of the name and id handled by PackedRef.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A packed reference that has been peeled.
 */
class PeeledPackedRef extends PackedRef {

	public PeeledPackedRef(@NotNull String name, @NotNull Sha1Digest objectId, @Nullable Sha1Digest peeledObjectId) {
		super(name, objectId);

		this.peeledObjectId = peeledObjectId;
	}


	/** {@inheritDoc}
	 */
	@Override public boolean isPeeled() {
		return true;
	}

	/** {@inheritDoc}
	 */
	@Override
	public @Nullable Sha1Digest getPeeledObjectId() {
		return peeledObjectId;
	}

	/** {@inheritDoc}
	 */
	@Override public int hashCode() {
		return super.hashCode() ^ ((peeledObjectId != null) ? peeledObjectId.hashCode() : 0);
	}

	/** {@inheritDoc}
	 */
	@Override public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		PeeledPackedRef other = (PeeledPackedRef)obj;

		return Objects.equals(peeledObjectId, other.peeledObjectId);
	}

	/** {@inheritDoc}
	 */
	@Override public String toString() {
		// The bracketed peeled id is added only when it differs from the object id. A ref whose
		// peeled id equals its own id therefore prints exactly as PackedRef does.
		return (super.toString() + ((!Objects.equals(getObjectId(), peeledObjectId)) ? " [" + peeledObjectId + "]" : ""));
	}


	private final @Nullable Sha1Digest peeledObjectId;

}
