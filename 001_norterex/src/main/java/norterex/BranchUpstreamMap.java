/*
 * Keeps two indexes over branch tracking pairs: each branch to its upstream, and each upstream to
 * the set of branches tracking it, plus the ref given at construction. track writes both maps in
 * the same call, so hasDownstream answers for the same pairs that getUpstream returns.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchUpstreamMap {

	private final Map upstreams;
	private final Map downstreams;

	private final CommitRef3 ref;

	public BranchUpstreamMap(@NotNull CommitRef3 ref) {
		if (ref == null) {
			reportNullViolation(0);
		}
		this.upstreams = new HashMap();
		this.downstreams = new HashMap();
		this.ref = ref;
	}

	@NotNull
	public CommitRef3 getRef() {
		CommitRef3 ref = this.ref;
		if (ref == null) {
			reportNullViolation(1);
		}

		return ref;
	}

	/**
	 * Pairs are stored only when branch is a branch ref and upstream has a remote; any other pair
	 * is dropped without error. Tracking the same branch twice replaces its entry in upstreams,
	 * but the branch also stays in the earlier upstream's downstream set.
	 */
	public void track(CommitRef3 branch, CommitRef3 upstream) {
		if (branch.isBranch() && upstream.hasRemote()) {
			this.upstreams.put(branch, upstream);
			Set items = (Set)this.downstreams.get(upstream);
			if (items == null) {
				items = new ListSet();
				this.downstreams.put(upstream, items);
			}

			items.add(branch);
		}
	}

	@Nullable
	public CommitRef3 getUpstream(CommitRef3 branch) {
		return (CommitRef3)this.upstreams.get(branch);
	}

	public boolean hasDownstream(CommitRef3 upstream) {
		Set items = (Set)this.downstreams.get(upstream);
		// An upstream with no recorded downstream set, or with an empty one, gives false.
		return items != null && items.size() > 0;
	}

	/**
	 * Index 1 is the null-return check and throws IllegalStateException. Any other index reports
	 * argument "0" and throws IllegalArgumentException.
	 */
	private static void reportNullViolation(int index) {
		String format;
		Object[] args;
		switch (index) {
			case 1:
				format = "@NotNull method must not return null";
				args = new Object[0];
				break;
			default:
				format = "Argument %s for @NotNull parameter must not be null";
				args = new Object[] {"0"};
				break;
		}
		String msg = String.format(format, args);
		RuntimeException exception;
		switch (index) {
			case 1:
				exception = new IllegalStateException(msg);
				break;
			default:
				exception = new IllegalArgumentException(msg);
				break;
		}
		throw exception;
	}
}
