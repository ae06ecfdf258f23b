package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A packed reference that has not been peeled.
 */
class UnpeeledPackedRef extends PackedRef {

	public UnpeeledPackedRef(@NotNull String name, @NotNull  Sha1Digest objectId) {
		super(name, objectId);
	}

	/** {@inheritDoc}
	 */
	@Override public boolean isPeeled() {
		return false;
	}

	/** {@inheritDoc}
	 */
	@Override public @Nullable Sha1Digest getPeeledObjectId() {
		// An unpeeled reference never carries a peeled id, even when one exists in the file.
		return null;
	}

}
