/*
 * Button action that has the panel's EditableModel create a new item, inserts it at the selected
 * row or at the end, and selects it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AddItemAction extends ListAction {
	public AddItemAction( @NotNull SelectionModel selectionModel, @NotNull ButtonBarOwner buttonBar ) {
		super( selectionModel, buttonBar );
		setText( UiStrings.ellipsize( "Add" ) );
		refreshState();
	}

	protected void doAdd( @NotNull SelectionModel selection ) {
		EditableModel factory = getPanel().getFactory();
		int index = computeInsertIndex( selection, factory );
		factory.createItem( null, ( created ) -> {
			// If the factory already put the created item into the list, it is only selected,
			// never added twice.
			if( factory.getList().indexOf( created ) < 0 ) {
				factory.getList().add( index, created );
			}
			getPanelModel().selectObject( created );
		} );
	}

	private int computeInsertIndex( SelectionModel selection, EditableModel factory ) {
		int result = selection.getSelectedIndex();
		// Example: with 3 items and a selected index of -1, the new item is appended at index 3.
		if( !RangeUtils.isInRange( 0L, result, ( factory.getList().size() - 1 ) ) ) {
			result = factory.getList().size();
		}
		return result;
	}

	@Override
	protected void execute( @NotNull Object object ) {
		doAdd( ( SelectionModel )object );
	}
}
