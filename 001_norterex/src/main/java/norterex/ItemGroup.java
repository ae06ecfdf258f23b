/*
 * Holds an ordered list of DockLeaf children and the id of the one shown. addItem, removeItem and
 * removeInactive each end with ensureSelection, which takes the first leaf's id whenever none is
 * selected and the list is not empty. Through these methods the selection is therefore null only
 * while the group is empty. The weight is the largest child weight, and equality and hash depend
 * on the leaf list alone, not on the selection.
 */
package norterex;

import static norterex.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects several {@link DockLeaf leaves} on one place. Will show the selected leaf, only.
 *
 * @sg.disable-sort-members
 */
public final class ItemGroup extends LayoutItem
{
	/**
	 * Holds DockLeaf elements in insertion order; ensureSelection relies on LinkedList's getFirst.
	 */
	final List items = new LinkedList(); // DockLeaf
	private String selectedId;


	@Override
	void accept( @NotNull NodeVisitor visitor )
	{
		visitor.visitChoice( this );
	}

	@Override
	public int getWeight( boolean horizontal )
	{
		// Leaves weighing 3 and 5 give 5; an empty group gives 0.
		int w = 0;
		for ( Iterator it = items.iterator(); it.hasNext(); )
		{
			Measurable leaf = (Measurable)it.next();
			int cw = leaf.getWeight( horizontal );
			w = Math.max( w, cw );
		}
		return w;
	}

	@Override
	public int hashCode()
	{
		return items.hashCode();
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( obj == null || getClass() != obj.getClass() )
		{
			return false;
		}

		ItemGroup other = (ItemGroup)obj;
		return items.equals( other.items );
	}

	protected void acceptChildren( @NotNull NodeVisitor visitor )
	{
		for ( Iterator it = items.iterator(); it.hasNext(); )
		{
			DockLeaf leaf = (DockLeaf)it.next();
			visitor.visitItem( leaf );
		}
	}

	public void addItem( @NotNull DockLeaf leaf )
	{
		// A leaf may belong to one group at a time; removeItem clears its parent so it can be
		// added again.
		assertTrue( leaf.getParent() == null );
		leaf.setParent( this );
		items.add( leaf );
		ensureSelection();
	}

	public void addNamedItem( @NotNull String id, int minSize, int maxSize, boolean hasCloseButton )
	{
		addItem( new DockLeaf( id, minSize, maxSize, hasCloseButton ) );
	}

	public void removeItem( @NotNull DockLeaf leaf )
	{
		assertTrue( leaf.getParent() == this );
		leaf.setParent( null );
		assertTrue( items.remove( leaf ) );
		// Clearing the selection lets ensureSelection pick the first remaining leaf: removing the
		// selected b from a, b, c selects a.
		if ( leaf.itemId.equals( selectedId ) )
		{
			selectedId = null;
		}
		ensureSelection();
	}

	public List getItems()
	{
		return Collections.unmodifiableList( items );
	}

	@NotNull
	public String getSelectedId()
	{
		return selectedId;
	}

	/**
	 * Sets the leaf to show. Throws if no leaf of this group has the given id.
	 */
	public void setSelectedId( @NotNull String id )
	{
		for ( Iterator it = items.iterator(); it.hasNext(); )
		{
			DockLeaf leaf = (DockLeaf)it.next();
			if ( id.equals( leaf.itemId ) )
			{
				selectedId = id;
				return;
			}
		}

		// The selection stays unchanged when the id is unknown.
		throw new BugException( "invalid id " + id );
	}

	final boolean removeInactive()
	{
		// Leaves are gathered first and removed after the loop, because removing through the list
		// while iterating it would fail.
		final Set inactive = new HashSet();

		for ( Iterator it = items.iterator(); it.hasNext(); )
		{
			DockLeaf leaf = (DockLeaf)it.next();
			if ( !leaf.isShown() )
			{
				inactive.add( leaf );
				// un-set selection, which is inactive
				if ( selectedId != null && Objects.equals( selectedId, leaf.itemId ) )
				{
					selectedId = null;
				}
			}
		}
		items.removeAll( inactive );

		ensureSelection();

		// False means no leaf remains.
		return items.size() > 0;
	}

	private void ensureSelection()
	{
		if ( selectedId == null && items.size() > 0 )
		{
			selectedId = ( (DockLeaf)items.getFirst() ).itemId;
		}
	}

}
