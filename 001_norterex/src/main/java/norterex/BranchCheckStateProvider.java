/*
 * Maps branch tree nodes to tri-state check boxes and colors, reading and writing ref and commit
 * flags through a FilterDelegate. checkStateOf derives the state shown for a node. toggleCheck
 * builds the next state into one FilterState and passes it to the delegate with applyState. The
 * CellColorProvider methods at the end cast the untyped node to BranchTreeNode and forward it. A
 * commit node defers to the flag of the NodeRef above it, found across at most one
 * LiteralBranchEntry level, while a ref node carries its own flag, where null means mixed.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchCheckStateProvider implements CellColorProvider
{
	/**
	 * Source of both the ref flags and the commit visibility, and the target of every toggle.
	 */
	final FilterDelegate checkedLookup;
	final RefColorProvider colors;

	BranchCheckStateProvider( BranchTreeModel model, FilterDelegate selectionModel, RefColorProvider colorProvider )
	{
		checkedLookup = selectionModel;
		colors = colorProvider;
	}

	@NotNull
	public TriState checkStateOf( @NotNull BranchTreeNode node )
	{
		// A commit takes its ref's explicit flag when it has one. It looks through at most one
		// LiteralBranchEntry level to find that ref. Otherwise it uses its own visibility.
		ColumnRendererFactory item = node.getItem();
		if( item instanceof NamedRef )
		{
			BranchTreeNode parent = (BranchTreeNode) node.getParent();
			ColumnRendererFactory parentItem = ( parent == null ? null : parent.getItem() );

			if( parentItem instanceof LiteralBranchEntry )
			{
				parent = (BranchTreeNode) parent.getParent();
				parentItem = ( parent == null ? null : parent.getItem() );
			}

			if( parentItem instanceof NodeRef )
			{
				NodeRef refFilter = (NodeRef) parentItem;
				Boolean branchState = checkedLookup.getRefFlag( refFilter );

				if( branchState != null )
				{
					return ( branchState ? TriState.TRUE : TriState.FALSE );
				}
			}

			return ( checkedLookup.isCommitVisible( (NamedRef) item ) ? TriState.TRUE : TriState.FALSE );
		}
		else if( item instanceof NodeRef )
		{
			NodeRef refFilter = (NodeRef) item;
			Boolean refFlag = checkedLookup.getRefFlag( refFilter );

			// A ref with no explicit flag shows as mixed, because its commits are decided one by
			// one.
			if( refFlag == null ) return TriState.MIXED;

			return ( refFlag ? TriState.TRUE : TriState.FALSE );
		}
		else
		{
			return TriState.UNDEFINED;
		}
	}

	public void toggleCheck( @NotNull BranchTreeNode node )
	{
		ColumnRendererFactory item = node.getItem();
		ColumnRendererFactory parentItem;
		NodeRef refFilter;
		Boolean refState;

		// All changes for one click are collected here and applied together at the end, so a ref
		// and its commits change in one step.
		FilterState event = new FilterState();

		if( item instanceof NamedRef )
		{
			// A commit node must have a parent here, while checkStateOf also accepts a missing
			// one.
			BranchTreeNode parent = (BranchTreeNode) Assertions.requireNotNull( node.getParent() );
			NamedRef commit = (NamedRef) item;
			parentItem = parent.getItem();
			if( parentItem instanceof LiteralBranchEntry )
			{
				parent = (BranchTreeNode) parent.getParent();
				parentItem = ( parent == null ? null : parent.getItem() );
			}

			if( parentItem instanceof NodeRef )
			{
				refFilter = (NodeRef) parentItem;
				refState = checkedLookup.getRefFlag( refFilter );

				// The ref's uniform flag is turned into per-commit flags. Only the clicked commit
				// gets the opposite value. Example: ref TRUE with commits A, B, C, toggling B
				// gives ref null, B false, and A and C true.
				if( refState != null )
				{
					event.setRefFlag( refFilter, null );
					event.setCommitFlag( commit, !refState );
					BranchTreeModel.collectCheckedState( parent, commit, refState, event );
				}
				else
				{
					// No ref flag applies, so only this commit's own visibility is flipped.
					boolean visible = !checkedLookup.isCommitVisible( commit );
					event.setCommitFlag( commit, visible );
				}
			}
			else
			{
				boolean visible = !checkedLookup.isCommitVisible( commit );
				event.setCommitFlag( commit, visible );
			}
		}
		else if( item instanceof NodeRef )
		{
			refFilter = (NodeRef) item;
			refState = checkedLookup.getRefFlag( refFilter );

			// Ref cycle: mixed goes to TRUE and TRUE goes to FALSE. FALSE goes to mixed (null) if
			// the ref is visible, otherwise to TRUE.
			if( refState == null ) // mixed
			{
				refState = Boolean.TRUE; // set true
			}
			else if( refState.booleanValue() == true )
			{
				refState = Boolean.FALSE; // negate
			}
			else
			{
				refState = ( checkedLookup.isRefVisible( refFilter ) ? null : Boolean.TRUE );
			}

			event.setRefFlag( refFilter, refState );
		}
		else
		{
			// Only NamedRef and NodeRef nodes are checkable (see isCheckable), so any other item
			// reaching this point breaks that rule.
			throw new BugException();
		}

////////////////////////

		checkedLookup.applyState( event );
	}

	public boolean isCheckable( @NotNull BranchTreeNode node )
	{
		ColumnRendererFactory item = node.getItem();
		// Must match the two branches that toggleCheck and checkStateOf handle.
		return ( item instanceof NamedRef || item instanceof NodeRef );
	}

	@Nullable
	public Color colorFor( @NotNull BranchTreeNode node, @NotNull TriState state )
	{
		// Only commit nodes in a TRUE or MIXED state get a color, taken from the RefColorProvider.
		// Refs and unchecked rows get null.
		if( state == TriState.UNDEFINED || state == TriState.FALSE ) return null;

		ColumnRendererFactory item = node.getItem();
		if( !( item instanceof NamedRef ) ) return null;

		NamedRef commit = (NamedRef) item;
		return colors.getColor( commit );
	}

////////////////////////////////////////////////////////////////

	@Nullable
	@Override
	public Color getColor( @NotNull Object node, @NotNull TriState state )
	{
		return colorFor( (BranchTreeNode) node, state );
	}

	@Override
	public boolean isChecked( @NotNull Object node )
	{
		// Reports whether the node can be checked, not whether it is checked. The current state
		// comes from getState.
		return isCheckable( (BranchTreeNode) node );
	}

	@Override
	public void setState( @NotNull Object node )
	{
		toggleCheck( (BranchTreeNode) node );
	}

	@Override
	@NotNull
	public TriState getState( @NotNull Object node )
	{
		return checkStateOf( (BranchTreeNode) node );
	}
}
