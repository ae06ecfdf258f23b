/*
 * Maps each ref to its BranchState2. fromContext walks the view's ref store once, looks up each
 * ref's commit and then that commit's lineage, and stores EMPTY for a ref with no commit. getState
 * reads the map and, for a ref not in it, throws an exception describing the graph's head.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BranchStateMap {
	/**
	 * The given map is stored directly, without a copy, so later changes to it show through
	 * getState.
	 */
	public static BranchStateMap of(@NotNull RepoContext4 refs, @NotNull Map trees) {
		return new BranchStateMap(refs, trees);
	}

	public static BranchStateMap fromContext(@NotNull RepositoryView src) {
		RepoContext4 refs = src.getRefStore();
		Map states = new HashMap();
		Set refCol = refs.getRefs();

		for (CommitRef3 ref : (Set<CommitRef3>) refCol) {
			Sha1Digest entry = src.getBranchCommit(ref);
			BranchState2 state;
			if (entry != null) {
				state = src.getLineage(entry);
			} else {
				state = BranchState2.EMPTY;
			}
			states.put(ref, state);
		}

		return new BranchStateMap(refs, states);
	}

	@NotNull
	private final RepoContext4 graph;
	private final Map states;

	private BranchStateMap(@NotNull RepoContext4 graph, @NotNull Map states) {
		this.graph = graph;
		this.states = states;
	}

	@NotNull
	public BranchState2 getState(@NotNull CommitRef3 branchId) {
		BranchState2 result = (BranchState2) this.states.get(branchId);
		if (result == null) {
			Set refs = this.graph.getRefs();
			Sha1Digest headValue = this.graph.getHeadValue();
			CommitRef3 currentBranch = this.graph.getHead();
			// Only presence flags are reported, for example
			// "head=true;currentBranch=false;contained=false". The second exception argument is
			// the head ref's string form, or "null".
			String message = "head=" + (headValue != null) + ";currentBranch=" + (currentBranch != null) + ";contained=" + (currentBranch != null && refs.contains(currentBranch));
			throw new LocalizedException(message, String.valueOf(currentBranch));
		} else {
			return result;
		}
	}
}
