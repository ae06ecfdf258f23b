/*
 * Button action that removes every selected item from the factory's list, then selects the row at
 * the old index, clamped to the new last row.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RemoveItemAction extends ListAction {
	public RemoveItemAction( @NotNull SelectionModel selection, @NotNull ButtonBarOwner panel ) {
		super( selection, panel );
		setText( UiStrings.removeLabel() );
		setKeyStroke( ControlLayout.of( 0, 127 ) );
		refreshState();
	}

	protected boolean accepts( @NotNull SelectionModel selection ) {
		if( !super.accepts( selection ) ) return false;
		return selection.getSelectedItems().size() > 0;
	}

	protected void doRemove( @NotNull SelectionModel selection ) {
		ObservableList input = getPanel().getFactory().getList();
		int index = getPanelModel().getSelectedIndex();
		input.removeAll( selection.getSelectedItems() );
		// Example: five rows with rows 3 and 4 removed and index 3 reported leave size 3, so row 2
		// is selected; emptying the list gives -1.
		int newIndex = Math.min( index, ( input.size() - 1 ) );
		getPanelModel().selectRow( newIndex );
	}

	@Override
	protected void execute( @NotNull Object object ) {
		doRemove( ( SelectionModel )object );
	}

	@Override
	protected boolean accepts( @NotNull Object object ) {
		return accepts( ( SelectionModel )object );
	}
}
