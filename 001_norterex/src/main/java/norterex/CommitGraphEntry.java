package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One commit as read from a commit-graph file; CommitGraphLayer.readCommit fills it in, so one
 * instance can be reused for several reads.
 */
public class CommitGraphEntry {
	private Sha1Digest commitId;
	private Sha1Digest treeId;
	private int generation;
	private long commitTime;
	private Sha1Digest firstParent;
	private Sha1Digest secondParent;
	private List parents;

	/**
	 * With more than two parents, both parent ids are null and parents holds all after the first.
	 */
	public void set(@NotNull Sha1Digest commitId, @NotNull Sha1Digest treeId, int generation, long commitTime,
	                @Nullable Sha1Digest firstParent, @Nullable Sha1Digest secondParent, @Nullable List parents) {
		this.commitId = commitId;
		this.treeId = treeId;
		this.generation = generation;
		this.commitTime = commitTime;
		this.firstParent = firstParent;
		this.secondParent = secondParent;
		this.parents = parents;
	}

	public Sha1Digest getCommitId() {
		return commitId;
	}

	public Sha1Digest getTreeId() {
		return treeId;
	}

	public int getGeneration() {
		return generation;
	}

	/**
	 * In seconds.
	 */
	public long getCommitTime() {
		return commitTime;
	}

	@Nullable
	public Sha1Digest getFirstParent() {
		return firstParent;
	}

	@Nullable
	public Sha1Digest getSecondParent() {
		return secondParent;
	}

	@Nullable
	public List getParents() {
		return parents;
	}
}
