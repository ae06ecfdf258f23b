/*
 * Holds one row of a commit graph: a vertex keyed by a commit hash, or, for a hash-less node, by a
 * label source, plus its commit data, ref rows, layout position and depth, and crawl bookkeeping.
 * A node's vertex children are its commit's parents and its vertex parents are the commit's
 * children, so getParentId, getChildIds and getDependents read the links the other way round.
 * Crawling code fills in parents through attachChild, the pending list and the rewritten-parent
 * list, and initState and setPosition give a node its data and row; clearFresh marks it laid out.
 * Static helpers turn node collections into ids and pick a display name from a node's refs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitNode
extends GraphVertex
implements RevelationSource, RefNodeInfo
{
	private final boolean primary;
	private final int index;
	private final ResetEntry labelSource;
	private final PushState kind;
	@Nullable
	private final CommitSyncStatus meta;
	private final boolean selectable;
	private final boolean readOnly;
	private boolean fresh;
	/**
	 * The ref rows shown for this node; holds the immutable empty list while there are none.
	 */
	private List edges;
	private TreeSnapshot source;
	/**
	 * Stays -1 until layout places the node; getSortKey and toString read it.
	 */
	private int position;
	private int depth;
	private Commit2 info;
	private BranchState2 status;
	private boolean merged;
	@Nullable
	private StashReflogEntry commitRef;
	@Nullable
	private Sha1Digest original;
	@Nullable
	private BranchFilter extra;
	private Set dependents;
	@Nullable
	private Mark attachment;
	private ModifyBlocker tagging;
	@Nullable
	private List secondary;
	@Nullable
	private List parentIds;
	private boolean forced;
	@Nullable
	private List pending;
	@Nullable
	private WorkItem workItem;

	/**
	 * Null both for a null node and for a hash-less node, whose id is null.
	 */
	@Nullable
	public static Sha1Digest keyOf(@Nullable CommitNode node)
	{
		return node != null ? (Sha1Digest)node.getId() : null;
	}

	/**
	 * Hash-less nodes are skipped, so the set can be smaller than the collection; nodes with the
	 * same id collapse into one entry.
	 */
	@NotNull
	public static Set keySetOf(@NotNull Collection collection)
	{
		Set result = new HashSet();
		Iterator it = collection.iterator();
		while(it.hasNext())
		{
			CommitNode node = (CommitNode)it.next();
			Sha1Digest key = (Sha1Digest)node.getId();
			if(key != null)
			{
				result.add(key);
			}
		}

		return result;
	}

	/**
	 * Same as keySetOf but keeps the list's order and any repeats, still skipping hash-less nodes.
	 */
	@NotNull
	public static List collectRefs(@NotNull List list)
	{
		List result = new ArrayList();
		Iterator it = list.iterator();
		while(it.hasNext())
		{
			CommitNode node = (CommitNode)it.next();
			Sha1Digest key = (Sha1Digest)node.getId();
			if(key != null)
			{
				result.add(key);
			}
		}

		return result;
	}

	/**
	 * Picks a name from the node's ref rows. A single ref gives its display name. One local branch
	 * plus one remote ref that share a name without remote gives the branch name. Anything else
	 * gives the short hash, or the label text for a hash-less node. Refs that are neither branch
	 * nor remote still count toward the single-ref case: a lone such row gives its own name, while
	 * a branch plus such a row falls through to the hash.
	 */
	@NotNull
	public static String describe(CommitNode node)
	{
		List allHeads = new ArrayList();
		List branches = new ArrayList();
		List remotes = new ArrayList();
		Iterator it = node.getBranchRows().iterator();
		while(it.hasNext())
		{
			BranchRow ref = (BranchRow)it.next();
			CommitRef3 item = ref.getRef();
			allHeads.add(item);
			if(item.isBranch())
			{
				branches.add(item);
				continue;
			}
			if(!item.hasRemote())
			{
				continue;
			}
			remotes.add(item);
		}

		if(allHeads.size() == 1)
		{
			return ((CommitRef3)allHeads.getFirst()).getDisplayName();
		}
		// a local branch together with its tracked remote branch is shown by the local name
		if(branches.size() == 1 && remotes.size() == 1)
		{
			CommitRef3 branch = (CommitRef3)branches.getFirst();
			CommitRef3 remote = (CommitRef3)remotes.getFirst();
			if(branch.getNameWithoutRemote().equals(remote.getNameWithoutRemote()))
			{
				return branch.getDisplayName();
			}
		}
		// Also reached when the node has no ref rows at all.
		Sha1Digest key = keyOf(node);
		if(key != null)
		{
			return ObjectIds.toShortString(key);
		}
		else
		{
			// The constructor asserts that a hash-less node carries a label source, so its name is
			// the one fallback left.
			return Assertions.requireNotNull(node.getLabelText());
		}
	}

	/**
	 * Returns the only local branch among the ref rows, or null when there is none or more than
	 * one; non-branch refs are ignored, and the loop stops at the second branch found.
	 */
	@Nullable
	public static CommitRef3 findUniqueHead(CommitNode node)
	{
		CommitRef3 single = null;
		Iterator it = node.getBranchRows().iterator();
		while(it.hasNext())
		{
			BranchRow ref = (BranchRow)it.next();
			CommitRef3 item = ref.getRef();
			if(item.isBranch())
			{
				if(single == null)
				{
					single = item;
					continue;
				}
				return null;
			}
		}

		return single;
	}

	/**
	 * Graph nodes report their own path entries; any other node gets the shared list with the
	 * single root entry.
	 */
	public static List childrenOf(@NotNull CommitNode node)
	{
		if(node instanceof GraphCommitNode)
		{
			GraphCommitNode graphNode = (GraphCommitNode)node;
			return graphNode.getParentList();
		}
		else
		{
			return GraphParent.ROOTS;
		}
	}

	/**
	 * Copies update's commit data and crawl state into source and returns source; source keeps its
	 * own edges, position, depth, freshness and links.
	 */
	protected static CommitNode copyStateFrom(@NotNull CommitNode source, @NotNull CommitNode update)
	{
		source.info = update.info;
		source.status = update.status;
		source.commitRef = update.commitRef;
		source.original = update.original;
		source.attachment = update.attachment;
		source.secondary = update.secondary;
		source.parentIds = update.parentIds;
		source.forced = update.forced;
		return source;
	}

	/**
	 * Besides clearing the state, this marks the node laid out, so getInvisibleEndNode no longer
	 * returns it.
	 */
	protected static void resetStatus(@NotNull CommitNode node)
	{
		node.status = BranchState2.EMPTY;
		node.clearFresh();
	}

	/**
	 * Copies the layout and commit state of original onto probe. The edge list goes into a new
	 * list, so later changes to one node's rows leave the other's alone, while the commit data and
	 * the secondary list are shared. Original must have no dependents yet, and copyLinks receives
	 * the map.
	 */
	protected static void copyInto(CommitNode original, CommitNode probe, Map map)
	{
		Assertions.assertTrue(original.dependents == null);
		probe.fresh = original.fresh;
		probe.edges = new ArrayList(original.edges);
		probe.source = original.source;
		probe.position = original.position;
		probe.depth = original.depth;
		copyLinks(original, probe, map);
		probe.info = original.info;
		probe.status = original.status;
		probe.merged = original.merged;
		probe.commitRef = original.commitRef;
		probe.original = original.original;
		probe.extra = original.extra;
		probe.attachment = original.attachment;
		probe.secondary = original.secondary;
		probe.forced = original.forced;
	}

	protected CommitNode(@Nullable Sha1Digest hash, int index, @Nullable ResetEntry labelSource, boolean primary, @NotNull PushState kind, @Nullable CommitSyncStatus meta, boolean selectable, boolean readOnly)
	{
		super(hash);
		// A new node starts fresh, meaning not yet laid out, with no ref rows, and with position
		// and depth at -1 until layout sets them.
		this.fresh = true;
		this.edges = Collections.emptyList();
		this.position = -1;
		this.depth = -1;
		this.primary = primary;
		// a node has either a commit hash or a label source, never both
		Assertions.assertTrue(hash == null ^ labelSource == null);
		this.index = index;
		this.labelSource = labelSource;
		this.kind = kind;
		this.meta = meta;
		this.selectable = selectable;
		this.readOnly = readOnly;
	}

	/**
	 * Hash-less nodes are keyed by their label source's kind, not by its name.
	 */
	@NotNull
	@Override
	public final Object getKey()
	{
		return getId() != null ? getId() : Assertions.requireNotNull(this.labelSource).getKind();
	}

	@Nullable
	public BytesKey getInfoDetail()
	{
		return this.info != null ? this.info.getGpgSignature() : null;
	}

	@Nullable
	@Override
	public String getLabel()
	{
		return this.info != null ? this.info.getMessage() : null;
	}

	@Nullable
	@Override
	public Sha1Digest getTarget()
	{
		return this.commitRef != null ? this.commitRef.getCommitId() : null;
	}

	/**
	 * Calls the base class directly: addChild and removeChild below route back through attachChild
	 * and detachChild, and calling super here keeps the two from recursing into each other.
	 */
	protected void attachChild(CommitNode child)
	{
		super.addChild(child);
	}

	protected void detachChild(CommitNode child)
	{
		super.removeChild(child);
	}

	@Override
	public PersonIdent2 getPrimary()
	{
		return this.info != null ? this.info.getAuthor() : null;
	}

	@Override
	public PersonIdent2 getSecondary()
	{
		return this.info != null ? this.info.getCommitter() : null;
	}

	/**
	 * True for the node of the commit HEAD points to.
	 */
	public final boolean isHead()
	{
		return this.readOnly;
	}

	@NotNull
	public BranchState2 getStatus()
	{
		return this.status;
	}

	@NotNull
	@Override
	public BranchState2 getBranchState()
	{
		return this.status;
	}

	@Override
	public final String toString()
	{
		// Hash-less nodes print as null, e.g. "[-1] null" for one not yet placed; hashed nodes
		// print the short id after the row position.
		Object key = getId() != null ? ObjectIds.toShortString((Sha1Digest)getId()) : getId();
		return "[" + this.position + "] " + String.valueOf(key);
	}

	@Override
	public final long getSortKey()
	{
		// Rows sort by layout position, and every node not yet placed shares -1.
		return this.position;
	}

	@NotNull
	@Override
	public final List getBranchRows()
	{
		// Callers get a read-only view; changes go through setRefEntries.
		return Collections.unmodifiableList(this.edges);
	}

	protected void setRefEntries(List input)
	{
		// The input is copied, so later changes to the caller's list don't reach this node; an
		// empty input gets the immutable empty list.
		this.edges = input.size() > 0 ? new ArrayList(input) : Collections.emptyList();
	}

	@Nullable
	@Override
	public Sha1Digest getCommitId()
	{
		return (Sha1Digest)super.getId();
	}

	/**
	 * The first parent's commit id, or null for a commit without parents. The graph keeps a
	 * commit's parents as its vertex children.
	 */
	@Nullable
	public Sha1Digest getParentId()
	{
		final List parents = getChildren();
		return parents.isEmpty() ? null : keyOf((CommitNode)parents.getFirst());
	}

	/**
	 * True when this node is the first parent of other, that is the first of other's vertex
	 * children.
	 */
	public boolean isFirstParentOf(@NotNull CommitNode other)
	{
		final List parents = other.getChildren();
		return !parents.isEmpty() && parents.getFirst() == this;
	}

	public Sha1Digest getHead()
	{
		return this.info != null ? this.info.getOriginal() : null;
	}

	public boolean hasLabelSource()
	{
		return this.labelSource != null;
	}

	@Nullable
	public final StashReflogEntry getCommitRef()
	{
		return this.commitRef;
	}

	public TreeSnapshot getSource()
	{
		return this.source;
	}

	void setSource(@NotNull TreeSnapshot snapshot)
	{
		this.source = snapshot;
	}

	public int getIndex()
	{
		return this.index;
	}

	@Nullable
	public String getLabelText()
	{
		return this.labelSource != null ? this.labelSource.getName() : null;
	}

	@Nullable
	public ResetEntry getLabelSource()
	{
		return this.labelSource;
	}

	@Nullable
	public String getInfoTitle()
	{
		return this.info != null ? this.info.getShortMessage() : null;
	}

	@Nullable
	public Sha1Digest getOriginal()
	{
		return this.original;
	}

	@Nullable
	public String getAuthorName()
	{
		PersonIdent2 ident = this.info != null ? this.info.getAuthor() : null;
		return ident != null ? ident.getName() : null;
	}

	@Nullable
	public String getAuthorEmail()
	{
		PersonIdent2 ident = this.info != null ? this.info.getAuthor() : null;
		return ident != null ? ident.getEmail() : null;
	}

	@Nullable
	public String getAuthorLogin()
	{
		PersonIdent2 ident = this.info != null ? this.info.getAuthor() : null;
		return ident != null ? ident.getDisplayName() : null;
	}

	@Nullable
	public Date getAuthorDate()
	{
		PersonIdent2 ident = this.info != null ? this.info.getAuthor() : null;
		return ident != null ? ident.getWhen() : null;
	}

	@Nullable
	public String getCommitterName()
	{
		PersonIdent2 ident = this.info != null ? this.info.getCommitter() : null;
		return ident != null ? ident.getName() : null;
	}

	@Nullable
	public String getCommitterEmail()
	{
		PersonIdent2 ident = this.info != null ? this.info.getCommitter() : null;
		return ident != null ? ident.getEmail() : null;
	}

	@Nullable
	public String getCommitterLogin()
	{
		PersonIdent2 ident = this.info != null ? this.info.getCommitter() : null;
		return ident != null ? ident.getDisplayName() : null;
	}

	@Nullable
	public Date getCommitterDate()
	{
		PersonIdent2 ident = this.info != null ? this.info.getCommitter() : null;
		return ident != null ? ident.getWhen() : null;
	}

	@Nullable
	public Commit2 getInfo()
	{
		return this.info;
	}

	void setInfo(@Nullable Commit2 info)
	{
		this.info = info;
	}

	public int countInfoEntries()
	{
		// Unless DebugFlags.isRelease() holds, the node must have commit data; otherwise a missing
		// one counts as zero parents.
		Assertions.assertTrue(DebugFlags.isRelease() || this.info != null);
		return this.info != null ? this.info.getParents().size() : 0;
	}

	@Nullable
	public List getInfoEntries()
	{
		return this.info != null ? this.info.getParents() : null;
	}

	/**
	 * True for a commit with more than one parent.
	 */
	public boolean isMerge()
	{
		return this.info != null && this.info.getParentCount() > 1;
	}

	/**
	 * Same as isMerge: the commit has more than one parent.
	 */
	public boolean isMergeCommit()
	{
		return isMerge();
	}

	/**
	 * True for the node of the commit HEAD points to; hash-less nodes never count.
	 */
	public boolean isHeadCommit()
	{
		return isHead() && getCommitId() != null;
	}

	/**
	 * The commit this one's changes apply onto, that is its first parent; null for a root commit
	 * and for hash-less nodes.
	 */
	@Nullable
	public Sha1Digest getRebaseOrigin()
	{
		return CommitData.firstParentOf(this.info);
	}

	/**
	 * The first of the node's path entries (see childrenOf), or null when it has none.
	 */
	@Nullable
	public GraphParent getFirstChild()
	{
		final List children = childrenOf(this);
		return children.isEmpty() ? null : (GraphParent)children.getFirst();
	}

	/**
	 * The commit ids of the node's vertex children (its parents in the graph), in order;
	 * hash-less children are skipped.
	 */
	@NotNull
	public List getChildIds()
	{
		return collectRefs(getChildren());
	}

	/**
	 * The merge parents that the only-first-parent view left out of the graph, that is the
	 * commit's non-first parents that are none of the node's vertex children. Null when the node
	 * is no merge or every parent is shown.
	 */
	@Nullable
	public List getSelectableNodes()
	{
		// Index 0 is skipped because the first parent is always followed. E.g. parents [A, B, C]
		// with vertex children A and B give [C]; with A, B and C all shown the result is null, not
		// an empty list.
		if(this.info == null || this.info.getParentCount() < 2)
		{
			return null;
		}
		final Set shown = keySetOf(getChildren());
		final List hidden = new ArrayList();
		final List<Sha1Digest> parents = this.info.getParents();
		for(int i = 1; i < parents.size(); i++)
		{
			if(!shown.contains(parents.get(i)))
			{
				hidden.add(parents.get(i));
			}
		}
		return hidden.isEmpty() ? null : hidden;
	}

	/**
	 * The expanded merge parents among the given parent ids: all but the first, which the
	 * only-first-parent view always follows.
	 */
	@NotNull
	public static Set expandNodes(@NotNull List childIds)
	{
		// E.g. [A, B, C] gives {B, C}; a list of zero or one id gives the immutable empty set.
		return childIds.size() > 1 ? new HashSet(childIds.subList(1, childIds.size())) : Collections.emptySet();
	}

	/**
	 * The first vertex child that has not been laid out yet (still fresh), that is an edge end
	 * without a row of its own; null when every child is laid out.
	 */
	@Nullable
	public CommitNode getInvisibleEndNode()
	{
		for(Object child : getChildren())
		{
			if(((CommitNode)child).isFresh())
			{
				return (CommitNode)child;
			}
		}
		return null;
	}

	public boolean isSelectable()
	{
		return this.selectable;
	}

	public boolean isMerged()
	{
		return this.merged;
	}

	@Nullable
	public BranchFilter getExtra()
	{
		return this.extra;
	}

	public void setExtra(@Nullable BranchFilter passedExtra)
	{
		this.extra = passedExtra;
	}

	@NotNull
	public PushState getKind()
	{
		return this.kind;
	}

	@Nullable
	public CommitSyncStatus getMeta()
	{
		return this.meta;
	}

	/**
	 * False until addDependent has been called at least once.
	 */
	public boolean hasDependent(CommitNode node)
	{
		return this.dependents != null && this.dependents.contains(node);
	}

	/**
	 * A copy of the nodes that have this one among their vertex children (the commit's children in
	 * the graph), kept by the vertex links.
	 */
	@NotNull
	public List getDependents()
	{
		return new ArrayList(getParents());
	}

	/**
	 * Only a node that is already a vertex child can be recorded. The set is made on first use,
	 * and adding the same node again changes nothing. Once a node is recorded, copyInto refuses
	 * this node as an original.
	 */
	void addDependent(CommitNode node)
	{
		Assertions.assertTrue(getChildren().contains(node));
		if(this.dependents == null)
		{
			this.dependents = new HashSet();
		}
		this.dependents.add(node);
	}

	/**
	 * Sets the commit data and the merge flag in one step; unlike copyStateFrom, it leaves the
	 * attachment, the secondary list, the parent ids and the forced flag as they are.
	 */
	void initState(@NotNull Commit2 info, @Nullable StashReflogEntry commitRef, @Nullable Sha1Digest original, @NotNull BranchState2 state, boolean merged)
	{
		this.info = info;
		this.commitRef = commitRef;
		this.original = original;
		this.status = state;
		this.merged = merged;
	}

	@Nullable
	public Mark getAttachment()
	{
		return this.attachment;
	}

	void setAttachment(@Nullable Mark attachment)
	{
		this.attachment = attachment;
	}

	@Nullable
	public ModifyBlocker getTagging()
	{
		return this.tagging;
	}

	void setTagging(@NotNull ModifyBlocker blocker)
	{
		this.tagging = blocker;
	}

	public boolean hasSecondary()
	{
		return this.secondary != null;
	}

	@Nullable
	List getSecondary2()
	{
		return this.secondary;
	}

	void setSecondary(@Nullable List list)
	{
		this.secondary = list;
	}

	/**
	 * The rewritten parents; empty while none has been added.
	 */
	@NotNull
	List getRewrittenParents()
	{
		// A read-only view of the same list that addRewrittenParent appends to and getSecondary2
		// returns.
		return this.secondary != null ? Collections.unmodifiableList(this.secondary) : Collections.emptyList();
	}

	/**
	 * The list is made on first add, so hasSecondary is true from then on; a parent added twice
	 * appears twice.
	 */
	void addRewrittenParent(@NotNull CommitNode parent)
	{
		if(this.secondary == null)
		{
			this.secondary = new ArrayList();
		}
		this.secondary.add(parent);
	}

	/**
	 * The parent ids cached while crawling; null once dropped.
	 */
	@Nullable
	List getParentIds()
	{
		return this.parentIds;
	}

	void setParentIds(@Nullable List ids)
	{
		this.parentIds = ids;
	}

	boolean isForced()
	{
		return this.forced;
	}

	void setForced(boolean force)
	{
		this.forced = force;
	}

	/**
	 * Drops the pending edges and the work item together, so isPending turns false.
	 */
	void clearPending()
	{
		this.pending = null;
		this.workItem = null;
	}

	@Nullable
	List getPending()
	{
		// Null rather than empty while nothing is pending, matching isPending.
		return this.pending != null ? Collections.unmodifiableList(this.pending) : null;
	}

	/**
	 * True while pending edges were added since the last clear.
	 */
	@Override
	public boolean isPending()
	{
		return this.pending != null;
	}

	/**
	 * The commit must not already be a vertex child or already pending; the list is made on first
	 * add.
	 */
	void addPending(@NotNull CommitNode commit)
	{
		Assertions.assertTrue(!getChildren().contains(commit));
		if(this.pending == null)
		{
			this.pending = new ArrayList();
		}
		Assertions.assertTrue(!this.pending.contains(commit));
		this.pending.add(commit);
	}

	@Nullable
	public WorkItem getWorkItem()
	{
		return this.workItem;
	}

	void setWorkItem(@Nullable WorkItem item)
	{
		this.workItem = item;
	}

	public final boolean isFresh()
	{
		return this.fresh;
	}

	public final int getPosition()
	{
		return this.position;
	}

	protected void setPosition(int pos)
	{
		this.position = pos;
	}

	public final boolean isPrimary()
	{
		return this.primary;
	}

	public final void clearFresh()
	{
		this.fresh = false;
	}

	public final int getDepth()
	{
		return this.depth;
	}

	void setDepth(int depth)
	{
		this.depth = depth;
	}

	/**
	 * Removals and additions made through the base class land in detachChild and attachChild, so
	 * any override of those two sees every link change.
	 */
	@Override
	protected void removeChild(GraphVertex vertex)
	{
		detachChild((CommitNode)vertex);
	}

	@Override
	protected void addChild(GraphVertex vertex)
	{
		attachChild((CommitNode)vertex);
	}
}
