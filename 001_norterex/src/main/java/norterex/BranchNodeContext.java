/*
 * Lets an item being rendered see its node's place in the branch tree. getRenderer searches the
 * ancestors, nearest first, for an item of a requested class. getRenderers lists the items of the
 * direct children in child order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchNodeContext implements RendererRegistry
{
	protected BranchNodeContext( BranchTreeNode node )
	{
		this.node = node;
	}

////////////////

	@Override
	@Nullable
	public ColumnRendererFactory getRenderer( Class itemClass )
	{
		// The search starts at the parent, so the node's own item is never returned. It yields
		// null when no ancestor matches, as at the root.
		BranchTreeNode current = (BranchTreeNode) node.getParent();

		while( current != null )
		{
			ColumnRendererFactory item = current.getItem();
			if( itemClass.isInstance( item ) )
			{
				return item;
			}

			current = (BranchTreeNode) current.getParent();
		}

		return null;
	}

////////////////

	@Override
	@NotNull
	public List getRenderers()
	{
		List items = new ArrayList();
		for( BranchTreeNode child: (List<BranchTreeNode>) node.getChildren() )
		{
			items.add( child.getItem() );
		}

		return items;
	}

////////////////////////////////////////////////////////////////

	private final BranchTreeNode node;
}
