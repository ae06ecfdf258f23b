/*
 * Pairs a Sha1Digest with the RefName it belongs to, so the same digest under two owners stays
 * distinct in equality and hashing.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class KeyedObjectId implements HasObjectId {
	private final RefName owner;
	private final Sha1Digest objectId;

	public KeyedObjectId(@NotNull RefName owner, @NotNull Sha1Digest objectId) {
		this.owner = owner;
		this.objectId = objectId;
	}

	@Override
	@NotNull
	public Sha1Digest getObjectId() {
		Sha1Digest d = this.objectId;
		return d;
	}

	@Override
	public boolean equals(Object obj) {
		// Needs an exact class match, so a subclass instance never equals this.
		if (obj != null && obj.getClass() == KeyedObjectId.class) {
			return Objects.equals(this.owner, ((KeyedObjectId)obj).owner) && Objects.equals(this.objectId, ((KeyedObjectId)obj).objectId);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Both fields must be non-null here, or hashCode throws NullPointerException.
		return this.owner.hashCode() ^ this.objectId.hashCode();
	}

	/**
	 * Returns the owner RefName.
	 */
	public RefName getRepository() {
		return this.owner;
	}
}
