/*
 * Pairs a workflow path anchor with checkout parameters as an immutable value usable as a map key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AnchoredRef {
	private final WorkflowPath anchor;
	private final CheckoutParams ref;

	public AnchoredRef (@NotNull WorkflowPath anchor, @NotNull CheckoutParams ref) {
		this.anchor = anchor;
		this.ref = ref;
	}

	public boolean equals (Object obj) {
		// Exact class match, so a subclass instance never equals a plain AnchoredRef.
		if (obj != null && obj.getClass() == this.getClass()) {
			AnchoredRef ar = (AnchoredRef)obj;
			return this.ref.equals(ar.ref) && this.anchor.equals(ar.anchor);
		} else {
			return false;
		}
	}

	public int hashCode () {
		// XOR of both parts; swapped parts give the same hash, but equals still compares each one
		// against its own counterpart.
		return this.anchor.hashCode() ^ this.ref.hashCode();
	}

	public String toString () {
		return this.ref + " (anchor " + this.anchor + ")";
	}

	public @NotNull WorkflowPath getAnchor () {
		return this.anchor;
	}

	public @NotNull CheckoutParams getRef () {
		return this.ref;
	}
}
