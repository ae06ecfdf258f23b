package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Drops on the Selected table of a {@link ListChooser}: rows from the Available table are added at
 * the drop gap, and rows of the Selected table itself move there.
 */
final class SelectedDropCallback implements ReorderDropCallback {
	private final ListChooser owner;

	SelectedDropCallback( @NotNull ListChooser owner ) {
		this.owner = owner;
	}

	/**
	 * Rows only take drops between them, never onto them.
	 */
	@Override
	public int computeDropIndex( @NotNull List dragElements, int row, int column ) {
		return -1;
	}

	@Override
	public void performDrop( @NotNull List list, int dropIndex, int column ) {
		moveItem( list, dropIndex );
	}

	/**
	 * The dragged rows must all come from one of the two tables.
	 */
	@Override
	public boolean canDrop( @NotNull List elements, int insertAt ) {
		if( elements.isEmpty() ) {
			return false;
		}
		return this.owner.selectedModel.getInput().containsAll( elements )
		       || this.owner.availableModel.getInput().containsAll( elements );
	}

	@Override
	public void moveItem( @NotNull List elements, int insertAt ) {
		final ObservableList selected = this.owner.selectedModel.getInput();
		final Collection moved;
		int index = insertAt;
		// A drag from the Selected table is a move; anything else is treated as coming from
		// Available and goes through convertItems.
		if( selected.containsAll( elements ) ) {
			// Rows above the gap that move shift the gap up by one each.
			for( Object element : elements ) {
				// Indexes are read before the removal below. For example, with Selected [a, b, c,
				// d] and [a, b] dropped at gap 3, the index becomes 1. After the removal the list
				// is [c, d], and the insert gives [c, a, b, d].
				if( selected.indexOf( element ) < insertAt ) {
					index--;
				}
			}
			selected.removeAll( elements );
			moved = elements;
		} else {
			// Converted rows leave the Available table by equality, as with the Add action.
			moved = this.owner.convertItems( elements );
			this.owner.availableModel.getInput().removeAll( moved );
		}
		// The clamp keeps the insert position within 0..size of the list after removal.
		selected.addAll( Math.max( 0, Math.min( index, selected.size() ) ), new ArrayList( moved ) );
		// The inserted rows become the selection of the Selected panel.
		this.owner.selectedPanel.selectItems( moved );
	}
}
