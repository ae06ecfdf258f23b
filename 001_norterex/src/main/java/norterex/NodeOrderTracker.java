/*
 * Records a walk over numbered nodes. Visit appends an index to the visit order, stamps it with a
 * running sequence number and flags whether it is accepted. Link stores each outgoing edge and
 * passes acceptance from source to target. Per-index values live in chunked arrays, and build
 * hands the order, the key-to-index map, and the sequence and edge arrays to a CommitNetIndex.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NodeOrderTracker
{
	private final List order;
	private final Map indexByKey;
	private final ChunkedArray visited;
	private final ChunkedArray accepted;
	private final ChunkedArray sequence;
	private final ChunkedArray slot1;
	private final ChunkedArray slot2;
	private final ChunkedArray overflow;
	private final Set trackedKeys;
	private final Set watchedKeys;
	private int counter;

	public NodeOrderTracker(final Set tracked, final Set watched)
	{
		this.order = new ArrayList();
		this.indexByKey = new HashMap();
		this.visited = new ChunkedArray(1000);
		this.accepted = new ChunkedArray(1000);
		this.sequence = new ChunkedArray(1000);
		this.slot1 = new ChunkedArray(1000);
		this.slot2 = new ChunkedArray(1000);
		this.overflow = new ChunkedArray(1000);
		this.trackedKeys = new HashSet(tracked);
		this.watchedKeys = new HashSet(watched);
	}

	/**
	 * Calls reserveRange with the same range on all six per-index arrays; from must not exceed to.
	 */
	public void clearRange(final int from, final int to)
	{
		Assertions.assertTrue(from <= to);
		this.visited.reserveRange(from, to);
		this.accepted.reserveRange(from, to);
		this.slot1.reserveRange(from, to);
		this.slot2.reserveRange(from, to);
		this.overflow.reserveRange(from, to);
		this.sequence.reserveRange(from, to);
	}

	/**
	 * An index may be visited only once, and only tracked or watched keys enter the key map. An
	 * index is accepted when its key is tracked or when an earlier link into it was accepted; e.g.
	 * an untracked node reached by a link from a tracked node is accepted. Acceptance therefore
	 * only spreads along links made before the target's visit.
	 */
	public boolean visit(final int index, final Sha1Digest key)
	{
		Assertions.assertTrue(!Boolean.TRUE.equals(this.visited.getAt(index)));
		this.order.add(Integer.valueOf(index));
		this.visited.setAt(index, Boolean.TRUE);
		this.sequence.setAt(index, Integer.valueOf(this.counter++));
		boolean tracked = this.trackedKeys.contains(key);
		if(tracked || this.watchedKeys.contains(key))
		{
			this.indexByKey.put(key, Integer.valueOf(index));
		}
		boolean acceptedFlag;
		if(!tracked && Boolean.TRUE != this.accepted.getAt(index))
		{
			acceptedFlag = false;
		}
		else
		{
			acceptedFlag = true;
		}
		this.accepted.setAt(index, Boolean.valueOf(acceptedFlag));
		return acceptedFlag;
	}

	public void link(final int from, final int to)
	{
		// the first two links are kept in dedicated slots, any further ones in a list
		if(this.slot1.getAt(from) == null)
		{
			this.slot1.setAt(from, Integer.valueOf(to));
		}
		else if(this.slot2.getAt(from) == null)
		{
			this.slot2.setAt(from, Integer.valueOf(to));
		}
		else
		{
			List extra = (List)this.overflow.getAt(from);
			if(extra == null)
			{
				extra = new ArrayList();
			}
			extra.add(Integer.valueOf(to));
			this.overflow.setAt(from, extra);
		}
		boolean edgeAccepted;
		// The target ends up accepted if either end already was, so a link from an unaccepted node
		// never clears an accepted target.
		if(Boolean.TRUE != this.accepted.getAt(from) && Boolean.TRUE != this.accepted.getAt(to))
		{
			edgeAccepted = false;
		}
		else
		{
			edgeAccepted = true;
		}
		this.accepted.setAt(to, edgeAccepted ? Boolean.TRUE : Boolean.FALSE);
	}

	public CommitNetIndex build()
	{
		return new CommitNetIndex(this.order.stream().mapToInt((value) -> ((Integer)value).intValue()).toArray(), this.indexByKey, this.sequence.copy(), this.slot1.copy(), this.slot2.copy(), this.overflow.copy());
	}
}
