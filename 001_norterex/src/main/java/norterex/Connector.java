/*
 * Holds a required primary path, an optional secondary path, digest and file mode, and an
 * ObjectLocation. All values are set once in the constructor and never change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Connector {
	@NotNull
	private final FsPath primaryRef;
	@Nullable
	private final Sha1Digest status;
	@Nullable
	private final GitFileMode objectId;
	@Nullable
	private final FsPath secondaryRef;
	@Nullable
	private final ObjectLocation stats;

	/**
	 * Getters follow the parameters, not field names: getStatus returns the ObjectLocation,
	 * getObjectId the Sha1Digest, getStats the GitFileMode.
	 */
	public Connector(@NotNull FsPath primaryRef, @Nullable FsPath refName, @Nullable Sha1Digest idx, @Nullable GitFileMode mtimes, @Nullable ObjectLocation status) {
		// Arguments are stored as passed with no null check, so the @NotNull on primaryRef is only
		// an annotation contract.
		this.primaryRef = primaryRef;
		this.secondaryRef = refName;
		// When editing, match fields by type, not by name: a field's name says nothing about the
		// value it holds.
		this.status = idx;
		this.objectId = mtimes;
		this.stats = status;
	}

	@NotNull
	public FsPath getPrimaryRef() {
		return this.primaryRef;
	}

	@Nullable
	public FsPath getSecondaryRef() {
		return this.secondaryRef;
	}

	@Nullable
	public ObjectLocation getStatus() {
		return this.stats;
	}

	@Nullable
	public Sha1Digest getObjectId() {
		return this.status;
	}

	@Nullable
	public GitFileMode getStats() {
		return this.objectId;
	}
}
