package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The NorteRex id of a Git remote, stored as "norterex-id" in the remote's configuration.
 */
public final class RemoteId {
	@NotNull
	private final String id;

	public RemoteId(@NotNull String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the exact class and compares ids case-sensitively; hashCode uses the same
		// string, so both agree.
		return obj != null && obj.getClass() == RemoteId.class && Objects.equals(id, ((RemoteId) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
