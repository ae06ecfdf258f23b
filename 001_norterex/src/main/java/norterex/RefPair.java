package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains reference and path prefixes for local, remote, and
 * tag references.
 */
public class RefPair {

	@Nullable
	private final ResourceUri localRef;
	@Nullable
	private final ResourceUri remoteRef;
	@NotNull
	private final FsPath localNames;
	@NotNull
	private final FsPath remoteNames;
	@NotNull
	private final FsPath tagNames;

	public RefPair(@Nullable final ResourceUri localRef, @Nullable final ResourceUri remoteRef, @NotNull FsPath localNames, @NotNull FsPath remoteNames, @NotNull FsPath tagNames) {
		this.localRef = localRef;
		this.remoteRef = remoteRef;
		this.localNames = localNames;
		this.remoteNames = remoteNames;
		this.tagNames = tagNames;
	}

	/**
	 * Returns parent reference for local references.
	 *
	 * @return reference or <code>null</code>
	 */
	@Nullable
	public ResourceUri getLocalRef() {
		return localRef;
	}

	/**
	 * Returns parent reference for remote references.
	 *
	 * @return reference or <code>null</code>
	 */
	@Nullable
	public ResourceUri getRemoteRef() {
		return remoteRef;
	}

	/**
	 * Converts a raw identifier to a reference.
	 *
	 * @param id identifier
	 * @return reference
	 */
	public ResourceUri localRefFor(final Sha1Digest id) {
		// Requires remoteRef even for local refs; a null remoteRef fails the assertion.
		return ResourceUri.append(Assertions.requireNotNull(remoteRef), localNames.resolveString(id.toHexString()));
	}

	/**
	 * Converts a remote tracking reference to a reference.
	 *
	 * @param ref remote tracking reference
	 * @return reference
	 */
	public ResourceUri remoteRefFor(final CommitRef3 ref) {
		// Uses the ref name without its remote part under the remote prefix.
		return ResourceUri.append(Assertions.requireNotNull(remoteRef), remoteNames.resolveString(ref.getNameWithoutRemote()));
	}

	/**
	 * Only CommitRef3 and DigestLabel are accepted; any other ref type is a BugException.
	 */
	public ResourceUri refFor(final NamedRef2 ref, final FsPath suffix) {
		final String name;
		if (ref instanceof CommitRef3) {
			name = ((CommitRef3)ref).getNameWithoutRemote();
		}
		else if (ref instanceof DigestLabel) {
			name = ((DigestLabel)ref).getDigest().toHexString();
		}
		else {
			throw new BugException();
		}
		// The suffix is appended after the name under the tag prefix.
		return ResourceUri.append(Assertions.requireNotNull(remoteRef), tagNames.resolveString(name).append(suffix));
	}
}
