/*
 * Edge from a commit state to one of its parents, whose state sits in child; equality compares
 * only that state by identity, ignoring index and mark.
 */
package norterex;

class ParentEdge {
	final CommitState child;
	final int index;
	boolean marked;

	protected ParentEdge(CommitState commitState, int index) {
		this.child = commitState;
		this.index = index;
	}

	@Override
	public int hashCode() {
		return this.child.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj.getClass() != ParentEdge.class) {
			return false;
		}
		ParentEdge parentEdge = (ParentEdge) obj;
		return this.child == parentEdge.child;
	}
}
