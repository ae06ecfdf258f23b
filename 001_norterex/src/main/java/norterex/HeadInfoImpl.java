/*
 * Pairs a head commit id with a ref as a HeadInfo value. The static helpers project a collection
 * of HeadInfo into a list of refs or a list of heads. Both follow the collection's iteration
 * order, so index i of each list comes from the same element. Equality requires the same runtime
 * class and an equal id and ref.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HeadInfoImpl implements HeadInfo {
	public static List<CommitRef3> refsOf(Collection<HeadInfo> reposRef) {
		final List<CommitRef3> result = new ArrayList<>();
		for (HeadInfo xor : reposRef) {
			result.add(xor.getRef());
		}
		return result;
	}

	public static List<Sha1Digest> reposOf(Collection<HeadInfo> reposRef) {
		final List<Sha1Digest> result = new ArrayList<>();
		for (HeadInfo xor : reposRef) {
			result.add(xor.getHead());
		}
		return result;
	}

	public HeadInfoImpl(@NotNull Sha1Digest repo, @NotNull CommitRef3 ref) {
		this.repo = repo;
		this.ref = ref;
	}

	@Override
	public @NotNull Sha1Digest getHead() {
		return repo;
	}

	@Override
	public @NotNull CommitRef3 getRef() {
		return ref;
	}

	@Override
	public String toString() {
		return repo + "(" + ref + ")";
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o.getClass() != this.getClass()) {
			return false;
		}

		final HeadInfoImpl that = (HeadInfoImpl) o;
		return this.repo.equals(that.repo) && this.ref.equals(that.ref);
	}

	@Override
	public int hashCode() {
		// XOR of both field hashes, consistent with equals.
		return repo.hashCode() ^ ref.hashCode();
	}

	@NotNull
	private final Sha1Digest repo;

	@NotNull
	private final CommitRef3 ref;
}
