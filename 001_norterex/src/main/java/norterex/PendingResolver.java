/*
 * Fills in the vertex parents of visited commits as their parent commits turn up. Each visited
 * commit gets an array of parent slots that first holds digests. When a commit with one of those
 * digests is visited later, the slot takes that node. Once no digest is left, all parents are
 * attached in order and the entry is dropped. Start then creates nodes through the factory for
 * every slot that still holds a digest and attaches them.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PendingResolver
implements CommitVisitor
{
	// parents are stored as digests until the node for that digest has been visited
	private final Map pending;
	/**
	 * Maps each parent digest to the commits still waiting for it; only commits visited later fill
	 * these, so a parent visited earlier stays a digest until start.
	 */
	private final MultiMap tracker;
	private final CommitConsumer sink;

	public PendingResolver(final CommitConsumer sink)
	{
		this.pending = new HashMap();
		this.tracker = MultiMap.newSetMultimap();
		this.sink = sink;
	}

	@Override
	public boolean visit(final CommitNode commit, final Sha1Digest[] parents, final Flag flag)
	{
		Object[] placeholders = new Object[parents.length];
		for(int i = 0; i < parents.length; i++)
		{
			Sha1Digest parent = parents[i];
			placeholders[i] = parent;
			this.tracker.put(parent, commit);
		}
		this.pending.put(commit, placeholders);
		Sha1Digest commitId = (Sha1Digest)commit.getId();
		if(commitId != null)
		{
			Set waiters = this.tracker.get(commitId);
			Iterator it = waiters.iterator();
			while(it.hasNext())
			{
				CommitNode waiter = (CommitNode)it.next();
				resolvePlaceholders(this.pending, waiter, commit);
			}
			this.tracker.removeAll(commitId);
		}
		this.sink.consume(commit);
		return true;
	}

	@Override
	public void start(final boolean forward, @NotNull final CommitNodeFactory factory)
	{
		// Iterates over a copy of the keys because entries are removed inside the loop.
		Iterator it = new HashSet(this.pending.keySet()).iterator();
		while(it.hasNext())
		{
			CommitNode commit = (CommitNode)it.next();
			Object[] placeholders = (Object[])this.pending.get(commit);
			if(placeholders != null)
			{
				Assertions.assertTrue(commit.getChildren().isEmpty());
				int i = 0;
				while(i < placeholders.length)
				{
					Object value = placeholders[i];
					if(value instanceof Sha1Digest)
					{
						placeholders[i] = factory.createNode((Sha1Digest)value);
					}
					i++;
				}

				Object[] parents = placeholders;
				int len = parents.length;
				for(int j = 0; j < len; j++)
				{
					Object parent = parents[j];
					commit.attachChild((CommitNode)parent);
				}

				this.pending.remove(commit);
			}
		}
	}

	@Override
	public boolean isSingleUse()
	{
		return true;
	}

	/**
	 * E.g. slots [X, Y] and X arrives: they become [nodeX, Y], still incomplete; when Y arrives
	 * both are attached, X first, and the waiter leaves the map. A digest listed twice is filled
	 * in both slots at once.
	 */
	private static void resolvePlaceholders(final Map map, final CommitNode waiter, final CommitNode resolved)
	{
		Object[] placeholders = (Object[])map.get(waiter);
		boolean complete = true;
		int i = 0;
		while(i < placeholders.length)
		{
			Object parent = placeholders[i];
			if(parent instanceof Sha1Digest)
			{
				if(!Objects.equals(parent, resolved.getId()))
				{
					complete = false;
				}
				else
				{
					placeholders[i] = resolved;
				}
			}
			else
			{
				Assertions.assertTrue(parent instanceof CommitNode);
			}
			i++;
		}

		if(!complete)
		{
			return;
		}
		Object[] parents = placeholders;
		int len = parents.length;
		for(int j = 0; j < len; j++)
		{
			Object parent = parents[j];
			waiter.attachChild((CommitNode)parent);
		}

		map.remove(waiter);
	}
}
