package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Anchor for a remote; equality and hash depend only on the remote ref name.
 */
public class RemoteAnchor implements Titled {
	private final RefName remoteRef;

	RemoteAnchor(@NotNull RefName remoteRef) {
		this.remoteRef = remoteRef;
	}

	@Override
	public String getTitle() {
		return remoteRef.toText();
	}

	@Override
	public String getSubtitle() {
		return "remote://" + remoteRef.toText();
	}

	@Override
	public final String toString() {
		return getSubtitle();
	}

	@Override
	public final int hashCode() {
		return remoteRef.hashCode();
	}

	@Override
	public final boolean equals(Object o) {
		// Exact class match keeps equals symmetric even if a subclass exists.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		norterex.RemoteAnchor other = (norterex.RemoteAnchor) o;
		return Objects.equals(remoteRef, other.remoteRef);
	}
}
