package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Drops on the Available table of a {@link ListChooser}: rows dragged there from the Selected
 * table leave the selection.
 */
final class AvailableDropCallbacks implements DropCallbacks {
	private final ListChooser owner;

	AvailableDropCallbacks( @NotNull ListChooser owner ) {
		this.owner = owner;
	}

	/**
	 * Only rows of the Selected table can be dropped here.
	 */
	@Override
	public boolean acceptsDrop( @NotNull List items ) {
		// An empty drop is refused. So is a drop of rows that are not all in the Selected table,
		// such as rows dragged within Available.
		return !items.isEmpty() && this.owner.selectedModel.getInput().containsAll( items );
	}

	@Override
	public void performDrop( @NotNull List items ) {
		// The rows leave the Selected table before they are added back to the Available one.
		this.owner.selectedModel.getInput().removeAll( items );
		this.owner.addItems( items );
	}
}
