/*
 * Gives EdgeRouter each commit's lane number by its relation, with INCOMING sharing the behind
 * lane. compareLanes returns 0, so rankOfPair treats every pair of commits as equal rank.
 */
package norterex;

class LaneOrder implements Ranker {
	private final int auxLane;
	private final int aheadLane;
	private final int behindLane;
	private final int commonLane;

	protected LaneOrder(int auxLane, int aheadLane, int behindLane, int commonLane) {
		this.auxLane = auxLane;
		this.aheadLane = aheadLane;
		this.behindLane = behindLane;
		this.commonLane = commonLane;
	}

	public int compareLanes(GraphCommit c1, GraphCommit c2) {
		return 0;
	}

	public int laneOf(GraphCommit commit) {
		BranchRelation relation = commit.getRelation();
		if (relation == BranchRelation.AUXILIARY) {
			return this.auxLane;
		} else if (relation == BranchRelation.AHEAD) {
			return this.aheadLane;
		} else if (relation == BranchRelation.BEHIND || relation == BranchRelation.INCOMING) {
			return this.behindLane;
		} else if (relation == BranchRelation.COMMON) {
			return this.commonLane;
		} else {
			// Any relation outside these five raises BugException rather than guessing a lane.
			throw new BugException();
		}
	}

	@Override
	public int rankOfPair(Object a, Object b) {
		return (this.compareLanes((GraphCommit)a, (GraphCommit)b));
	}

	@Override
	public int rankOf(Object o) {
		return (this.laneOf((GraphCommit)o));
	}
}
