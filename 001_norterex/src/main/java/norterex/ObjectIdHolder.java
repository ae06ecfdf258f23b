/*
 * Wraps a bare Sha1Digest as a HasObjectId. Equality needs the exact class, so it never equals a
 * KeyedObjectId holding the same digest.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class ObjectIdHolder implements HasObjectId {
	private final Sha1Digest objectId;

	public ObjectIdHolder(@NotNull Sha1Digest id) {
		this.objectId = id;
	}

	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == ObjectIdHolder.class) {
			return Objects.equals(this.objectId, ((ObjectIdHolder) obj).objectId);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return this.objectId.hashCode();
	}

	@Override
	@NotNull
	public Sha1Digest getObjectId() {
		Sha1Digest d = this.objectId;
		return d;
	}
}
