/*
 * Renders branch tree nodes by delegating to each node's item. createContent builds an image
 * through one shared CompositeGraphLayer, render and fillTooltip write styled text with a
 * BranchNodeContext for the node, and the TreeNode overrides at the end cast and forward. Check
 * boxes exist only when a FilterDelegate is supplied, since getPresenter then returns a
 * BranchCheckStateProvider and otherwise null. The static collectCheckedState serves that provider
 * when one commit under a flagged ref is toggled.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
Branch tree model.
*/

final class BranchTreeModel extends NodeRenderer
{
	public BranchTreeModel( @Nullable FilterDelegate bsm, @NotNull DateFormatFactory repository, @NotNull RefColorProvider colors, Display display )
	{
		this.repository = repository;
		this.treeCache = new CompositeGraphLayer( display );
		// Without a filter delegate there is no presenter, so the tree shows no check state.
		this.checkStateProvider = ( bsm == null ? null : new BranchCheckStateProvider( this, bsm, colors ) );
	}

	///////////////////////////////////////

	private final DateFormatFactory repository;
	private final CompositeGraphLayer treeCache;
	private final SelectionState checkStateProvider;

	@Nullable
	public PaintableImage createContent( @NotNull BranchTreeNode node, @NotNull NodeStateQuery nodeState )
	{
		ColumnRendererFactory item = node.getItem();
		if( item == null ) return null;
		// The same layer is used for every node, so hideAll runs on it before each item builds its
		// image.
		treeCache.hideAll();
		PaintableImage view = item.createRenderer( treeCache );
		return view;
	}

	public void render( @NotNull BranchTreeNode node, @NotNull NodeStateQuery nodeState, @NotNull StyledTextSink sink )
	{
		ColumnRendererFactory item = node.getItem();
		if( item == null ) return;
		item.render( new BranchNodeContext( node ), sink, repository );
	}

	@Override
	public SelectionState getPresenter()
	{
		return checkStateProvider;
	}

	public void fillTooltip( @NotNull BranchTreeNode node, @NotNull StyledTextSink sink )
	{
////////////////////////////////////////
//	display item tooltip

		ColumnRendererFactory item = node.getItem();
		if( item == null ) return;
		// Labels reported by the item while it writes the tooltip are kept here and rendered only
		// after that block is complete.
		List<Pair> labels = new ArrayList<Pair>();
		StyledTextWriter.render( ComponentKind.tooltip, null, "branches", sink, writer -> {
			item.renderWith( new BranchNodeContext( node ), (ValueSink) writer, repository, ( text, ownerFactory ) -> { labels.add( new Pair( text, ownerFactory ) ); } );
		} );

////////////////////////////////////////
//	render item labels

		for( Pair info: labels )
		{
			// Each label is written as markdown at indent level 2, with the owner from its pair
			// acting as the LinkCreator.
			sink.setIndentLevel( 2 );
			MarkdownRenderer.render( (String) info.first, sink, (LinkCreator) info.second );
		}

////////////////////////////////////////
	}

////////////////////////////////////////

	@Nullable
	public String getBranchLabel( BranchTreeNode item )
	{
		// getItem never returns null, but the label itself may be null.
		return item.getItem().getLabel();
	}

////////////////////////////////////////

	public void applyTreeStyle( @NotNull Tree tree )
	{
		ThemeUtils.setSkinClass( "branches", tree );
	}

	/**
	 * Writes the state to every commit under parent except the one being toggled, and descends
	 * only through LiteralBranchEntry groups.
	 */
	static void collectCheckedState( @NotNull BranchTreeNode parent, NamedRef commit, Boolean state, FilterState event )
	{
		for( BranchTreeNode node: (List<BranchTreeNode>) parent.getChildren() )
		{
			ColumnRendererFactory item = node.getItem();
			// The toggled commit is skipped because toggleCheck gives it the opposite value.
			if( item instanceof NamedRef && item != commit )
			{
				NamedRef commitItem2 = (NamedRef) item;
				event.setCommitFlag( commitItem2, state );
			}

			// Only LiteralBranchEntry groups are descended into; other child items with children
			// are left unchanged.
			if( !( item instanceof LiteralBranchEntry ) ) continue;
			collectCheckedState( node, commit, state, event );
		}
	}

////////////////////////////////////////////////////////////////

	@Override
	public void checkNodeArgs( @NotNull TreeNode node, @NotNull StyledTextSink sink )
	{
		// The tooltip for a node is the text built by fillTooltip.
		fillTooltip( (BranchTreeNode) node, sink );
	}

	@Override
	public void render( @NotNull TreeNode node, @NotNull NodeStateQuery nodeState, @NotNull StyledTextSink sink )
	{
		render( (BranchTreeNode) node, nodeState, sink );
	}

	@Override
	@Nullable
	public PaintableImage createNodeView( @NotNull TreeNode treeNode, @NotNull NodeStateQuery nodeState )
	{
		return createContent( (BranchTreeNode) treeNode, nodeState );
	}
}
