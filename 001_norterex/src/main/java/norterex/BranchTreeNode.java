/*
 * A branch tree node holding one fixed item. setChildren reconciles the children with a new item
 * list and keeps the nodes whose items remain. Items are matched through equals and hashCode in
 * the sets and map used there. updateFirstChild keeps an optional leading child of one exact class
 * in sync, and findChildrenOfType filters direct children by the class of their item.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
Branch tree node.
*/

public final class BranchTreeNode extends TreeNode
{
	public static List findChildrenOfType( @NotNull BranchTreeNode node, @NotNull Class itemClass )
	{
		List list = new ArrayList();
		for( BranchTreeNode branchNode: (List<BranchTreeNode>) node.getChildren() )
		{
			if( itemClass.isInstance( branchNode.item ) )
			{
				list.add( branchNode );
			}
		}
		return list;
	}

	////////////////////////////////////////

	private final ColumnRendererFactory item;

	public BranchTreeNode( @NotNull ColumnRendererFactory item )
	{
		this.item = item; // immutable;
	}

	@Override
	public String toString()
	{
		return String.valueOf( item );
	}

	@NotNull
	public ColumnRendererFactory getItem()
	{
		return item;
	}

////////////////////////////////////////

	public void setChildren( @NotNull List children )
	{
////////////////////////////////////////
//	check

		List existingChildren = new ArrayList();
		for( BranchTreeNode node: new ArrayList<BranchTreeNode>( getChildren() ) )
		{
			existingChildren.add( node.item );
		}
		// testChildren holds the current items still wanted, in current order, and testChildren2
		// holds the same items in the new order. Different sizes mean one side has duplicates.
		// Example: current [A, B] and new [A, A] give sizes 1 and 2, which throws.
		List testChildren = new ArrayList( existingChildren );
		testChildren.retainAll( new HashSet( children ) );
		List testChildren2 = new ArrayList( children );
		testChildren2.retainAll( new HashSet( testChildren ) );
		if( testChildren2.size() != testChildren.size() )
		{
			StringBuilder buf = new StringBuilder();
			buf.append( "children:\n" );
			for( ColumnRendererFactory item: (List<ColumnRendererFactory>) children )
			{
				buf.append( item.getClass() + DebugFlags.identityTag( item ) + "\n" );
			}

			buf.append( "testChildren:\n" );
			for( ColumnRendererFactory item: (List<ColumnRendererFactory>) testChildren2 )
			{
				buf.append( item.getClass() + DebugFlags.identityTag( item ) + "\n" );
			}

			buf.append( "existingChildren:\n" );
			for( ColumnRendererFactory item: (List<ColumnRendererFactory>) testChildren )
			{
				buf.append( item.getClass() + DebugFlags.identityTag( item ) + "\n" );
			}

////////////////////////////////////////

			throw new DiffException( buf.toString() );
		}

		// If the shared items change their relative order, every current node is dropped, so a
		// kept node never has to move. Example: [A, B] followed by [B, A].
		boolean orderChanged = !Objects.equals( testChildren, testChildren2 );
		Set childSet = new HashSet( children );

////////////////////////////////////////
//	delete unmatched list entries

		Map beginMap = new HashMap();
		List<BranchTreeNode> existingNodes = getChildren();
		List<BranchTreeNode> existingNodes2 = new ArrayList<BranchTreeNode>( existingNodes.size() );
		for( BranchTreeNode node: existingNodes )
		{
			Object item = node.item;
			// With an empty new list, every current node is queued here and all are removed below.
			if( orderChanged || !childSet.contains( item ) )
			{
				existingNodes2.add( node ); // queue for deletion
			}
			else
			{
				beginMap.put( item, node ); // keep
			}
		}

		// When nothing is kept, the new nodes are inserted at positions 0 to n-1 ahead of the old
		// ones. The old ones are then detached, leaving exactly the new list.
		if( children.size() > 0 && beginMap.isEmpty() )
		{
			for( int k = 0; k < children.size(); k++ )
			{
				ColumnRendererFactory item = (ColumnRendererFactory) children.get( k );
				insertChild( k, new BranchTreeNode( item ) );
			}
			detachChildren( existingNodes2 );
			return;
		}
		// After this, only the kept nodes remain, already in the new relative order.
		detachChildren( existingNodes2 );

////////////////////////////////////////
//	add new list entries

		for( int k = 0; k < children.size(); k++ )
		{
			ColumnRendererFactory item = (ColumnRendererFactory) children.get( k );
			BranchTreeNode node = (BranchTreeNode) beginMap.get( item );
			if( node != null )
			{
				continue;
			}
			// Inserting at k works because every earlier position already holds a kept or a new
			// node. Example: current [A, C] and new [A, B, C] put B at position 1.
			insertChild( k, new BranchTreeNode( item ) );
		}

////////////////////////
	}

////////////////

	public void updateFirstChild( @Nullable ColumnRendererFactory newItem, @NotNull Class itemClass )
	{
		ColumnRendererFactory item = ( getChildCount() < 1 ? null : ( (BranchTreeNode) childAt( 0 ) ).item );
		// The class must match exactly; subclasses do not count. An existing leading child is kept
		// as it is even when newItem is a different object, and it is removed only when newItem is
		// null.
		if( item != null && item.getClass().equals( itemClass ) )
		{
			if( newItem == null ) removeChildAt( 0 );
		}
		else
		{
			if( newItem != null ) insertChild( 0, new BranchTreeNode( newItem ) );
		}
	}

/////////////////////////////////

	private void detachChildren( List<BranchTreeNode> children )
	{
		for( BranchTreeNode node: children )
		{
			removeChild( node );
		}
	}

}
