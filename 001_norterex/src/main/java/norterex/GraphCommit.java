package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One commit of the journal graph: where it stands relative to the branch, whether it can be
 * edited, and its links to the commits drawn below it. Built by {@link GraphLayout}, which also
 * assigns the row, lane position and links.
 */
public final class GraphCommit extends AbstractCommitNode implements HistoryEntry, RevelationSource {
	@NotNull
	private final RefTarget target;
	@NotNull
	private final Commit2 node;
	@NotNull
	private final BranchRelation relation;
	@Nullable
	private final CommitEditBlocker editBlocker;
	@NotNull
	private final PushState pushState;
	@Nullable
	private final CommitSyncStatus status;
	private final boolean head;
	private final boolean branchHead;
	@NotNull
	private final List labels;
	private final int sortKey;
	@Nullable
	private final Mark mark;
	@Nullable
	private final BranchState2 branchState;
	/**
	 * Each pair holds the linked commit below and whether the link is a main line.
	 */
	private final List<Pair> links = new ArrayList<>();
	@Nullable
	private LanePosition position;
	private int index = -1;
	private boolean terminal;
	private boolean localVisible;

	public GraphCommit(@NotNull RefTarget target, @NotNull Commit2 node, @NotNull BranchRelation relation, @Nullable CommitEditBlocker editBlocker,
	                   @NotNull PushState pushState, @Nullable CommitSyncStatus status, boolean head, boolean branchHead, @NotNull List labels,
	                   int sortKey, @Nullable Mark mark, @Nullable BranchState2 branchState) {
		// Rows of the journal are told apart by their commit.
		super(node.getId());
		this.target = target;
		this.node = node;
		this.relation = relation;
		this.editBlocker = editBlocker;
		this.pushState = pushState;
		this.status = status;
		this.head = head;
		this.branchHead = branchHead;
		this.labels = labels;
		this.sortKey = sortKey;
		this.mark = mark;
		this.branchState = branchState;
		// The layout holds the row, column and edges that the router assigns.
		initTree();
	}

	@NotNull
	public RefTarget getTarget() {
		return target;
	}

	@NotNull
	public Commit2 getNode() {
		return node;
	}

	@Override
	@NotNull
	public Sha1Digest getCommitId() {
		return node.getId();
	}

	@NotNull
	public Sha1Digest getCommit() {
		return node.getId();
	}

	@NotNull
	public String getFullMessage() {
		return node.getMessage();
	}

	@Override
	public String getMessage() {
		return node.getMessage();
	}

	/**
	 * The author, as the edit-author and squash dialogs prefill it.
	 */
	@Override
	@Nullable
	public PersonIdent2 getTag() {
		return node.getAuthor();
	}

	/**
	 * The head commit, whose message is edited as the last commit.
	 */
	@Override
	public boolean isLocked() {
		return head;
	}

	/**
	 * True when the commit lies on the local branch, where squash and interactive rebase work.
	 */
	@Override
	public boolean isRemote() {
		return isMerged();
	}

	/**
	 * True when the other commit is this commit's only parent, so the two follow each other.
	 */
	@Override
	public boolean isSameAs(HistoryEntry other) {
		final List<Sha1Digest> parents = node.getParents();
		return parents.size() == 1 && parents.getFirst().equals(other.getCommitId());
	}

	@Override
	@NotNull
	public RepositoryInfo getRepository() {
		return target.getRef();
	}

	@Override
	@NotNull
	public PushState getDetails() {
		return pushState;
	}

	@Override
	@Nullable
	public CommitSyncStatus getSyncStatus() {
		return status;
	}

	/**
	 * The first line of the message.
	 */
	@NotNull
	public String getSubject() {
		final String message = node.getMessage();
		final int end = message.indexOf('\n');
		return end >= 0 ? message.substring(0, end) : message;
	}

	public long getCommitTime() {
		return node.getCommitTime();
	}

	public boolean isMerge() {
		return node.getParents().size() > 1;
	}

	/**
	 * True when the local branch holds the commit, alone or together with its upstream; the
	 * journal reverts such commits and merges the others.
	 */
	public boolean isMerged() {
		return relation == BranchRelation.AHEAD || relation == BranchRelation.COMMON;
	}

	@NotNull
	public BranchRelation getRelation() {
		return relation;
	}

	@NotNull
	public PushState getPushState() {
		return pushState;
	}

	/**
	 * The subtree state of the commit, as the journal's merge and cherry-pick actions read it.
	 */
	@Nullable
	public BranchState2 getState() {
		return branchState;
	}

	public boolean isHead() {
		return head;
	}

	public boolean isBranchHead() {
		return branchHead;
	}

	/**
	 * The labels of the refs that point at this commit.
	 */
	@NotNull
	public List getLabels() {
		return labels;
	}

	@Nullable
	public Mark getMark() {
		return mark;
	}

	@Nullable
	public BranchState2 getBranchState() {
		return branchState;
	}

	/**
	 * Why the commit can't be edited; null when it can.
	 */
	@Nullable
	public String getDisabledReason() {
		return editBlocker != null ? editBlocker.getDescription() : null;
	}

	/**
	 * True when nothing blocks editing the commit.
	 */
	public boolean isDraggable() {
		return editBlocker == null;
	}

	@Nullable
	public String getReadOnlyReason() {
		return getDisabledReason();
	}

	/**
	 * The commit's position in the graph order, by which the commits are sorted before rows are
	 * assigned.
	 */
	public Integer getSortKey() {
		return sortKey;
	}

	/**
	 * The row; -1 until assigned.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@NotNull
	public List<Pair> getLinks() {
		return links;
	}

	public void addLink(@NotNull GraphCommit below, boolean mainLine) {
		links.add(new Pair(below, mainLine));
	}

	@Nullable
	public LanePosition getLanePosition() {
		return position;
	}

	public void setPosition(@Nullable LanePosition position) {
		this.position = position;
	}

	/**
	 * The last commit of its lane, whose line does not continue below.
	 */
	public boolean isTerminal() {
		return terminal;
	}

	public void setTerminal(boolean terminal) {
		this.terminal = terminal;
	}

	public boolean isLocalVisible() {
		return localVisible;
	}

	public void setLocalVisible(boolean localVisible) {
		this.localVisible = localVisible;
	}

	/**
	 * The author, as the author column shows it.
	 */
	@Override
	@Nullable
	public PersonIdent2 getPrimary() {
		return node.getAuthor();
	}

	/**
	 * The committer, as the author column shows it.
	 */
	@Override
	@Nullable
	public PersonIdent2 getSecondary() {
		return node.getCommitter();
	}
}
