/*
 * Holds two path sets (local and remote) and an optional head digest, and answers whether the
 * chosen set names exactly one path. getSingle and hasSingle read the remote set when the flag is
 * true and the local set otherwise. When both the chosen set and the local set are empty, they
 * resolve to FsPath.ROOT. isResolved and isSame build null-tolerant checks on hasSingle, and
 * equals and hashCode compare all three fields.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchState2 {
	public static boolean isResolved(@Nullable BranchState2 stat, boolean shared) {
		return stat != null && stat.hasSingle(shared);
	}

	public static boolean isSame(@Nullable BranchState2 last, @Nullable BranchState2 current) {
		// Both states must resolve in local mode before equals is consulted, so two nulls, or two
		// equal states with several local paths, give false.
		return isResolved(last, false) && isResolved(current, false) && Objects.equals(last, current);
	}

	/**
	 * Both sets are empty and there is no head, so getSingle returns FsPath.ROOT for either flag.
	 */
	public static final BranchState2 EMPTY = new BranchState2(Collections.emptySet(), Collections.emptySet(), (Sha1Digest) null);

	private final Set localSet;
	@NotNull
	private final Set remoteSet;

	@Nullable
	private final Sha1Digest head;

	BranchState2(@NotNull Set localSet, @NotNull Set remoteSet, @Nullable Sha1Digest head) {
		this.localSet = localSet;
		this.remoteSet = remoteSet;
		this.head = head;
	}

	@Override
	public int hashCode() {
		return (this.head != null ? this.head.hashCode() : 0) ^ this.localSet.hashCode() ^ this.remoteSet.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BranchState2)) {
			return false;
		} else {
			BranchState2 other = (BranchState2) o;
			return Objects.equals(this.head, other.head) && Objects.equals(this.localSet, other.localSet) && Objects.equals(this.remoteSet, other.remoteSet);
		}
	}

	public boolean isLocalEmpty() {
		return this.localSet.isEmpty();
	}

	@Nullable
	public FsPath getSingle(boolean exact) {
		Set set = exact ? this.remoteSet : this.localSet;
		// Example: local {a}, remote {}. With exact=true the remote set is empty but the local set
		// is not, so this is not the root case; the size is not 1, so the result is null. With
		// exact=false it returns a.
		return set.size() == 0 && this.localSet.size() == 0 ? FsPath.ROOT : (set.size() == 1 ? (FsPath) set.iterator().next() : null);
	}

	@NotNull
	public FsPath requireSingle(boolean exact) {
		// Fails through Assertions whenever getSingle gives null, that is when the chosen set has
		// two or more paths, or is empty while the local set is not.
		return Assertions.requireNotNull(getSingle(exact));
	}

	private boolean hasSingle(boolean exact) {
		Set set = exact ? this.remoteSet : this.localSet;
		// Must stay in step with getSingle: hasSingle is true exactly when getSingle would return
		// non-null.
		if (set.size() == 0 && this.localSet.size() == 0) {
			return true;
		} else {
			return set.size() == 1;
		}
	}
}
